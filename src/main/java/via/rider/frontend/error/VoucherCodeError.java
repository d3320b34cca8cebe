/*
 * Marks the server's voucher-code answer as its own APIError class; it keeps no state, and its
 * constructors forward their arguments to APIError unchanged.
 */
package via.rider.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/** The server's \"VoucherCodeError\" error. */
public class VoucherCodeError extends APIError {

    public VoucherCodeError(String message) {
        super(message);
    }

    public VoucherCodeError(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message, frontendError, announcement);
    }
}
