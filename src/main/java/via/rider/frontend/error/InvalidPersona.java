/*
 * Exception that RiderErrors.registerAll maps the error_type "InvalidPersona" to, so such error
 * answers arrive as this type.
 */
package via.rider.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/** The server's \"InvalidPersona\" error. */
public class InvalidPersona extends APIError {

    public InvalidPersona(String message) {
        super(message);
    }

    /**
     * frontendError and announcement are optional and may be null.
     */
    public InvalidPersona(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message, frontendError, announcement);
    }
}
