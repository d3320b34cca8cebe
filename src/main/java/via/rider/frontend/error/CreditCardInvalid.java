/*
 * Exception that RiderErrors.registerAll maps the error_type "CreditCardInvalid" to, so such error
 * answers arrive as this type.
 */
package via.rider.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/** The server's \"CreditCardInvalid\" error. */
public class CreditCardInvalid extends APIError {

    public CreditCardInvalid(String message) {
        super(message);
    }

    /**
     * frontendError and announcement are optional and may be null.
     */
    public CreditCardInvalid(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message, frontendError, announcement);
    }
}
