/*
 * Exception that RiderErrors.registerAll maps the error_type "OriginInvalid" to, so such error
 * answers arrive as this type.
 */
package via.rider.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/** The server's \"OriginInvalid\" error. */
public class OriginInvalid extends APIError {

    public OriginInvalid(String message) {
        super(message);
    }

    /**
     * frontendError and announcement are optional and may be null.
     */
    public OriginInvalid(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message, frontendError, announcement);
    }
}
