/*
 * Marks the server's suspicious-email answer as its own APIError class, adding no state.
 */
package via.rider.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/** The server's \"SuspiciousEmail\" error. */
public class SuspiciousEmail extends APIError {

    /**
     * Message-only form, for an answer that brings no frontend error or announcement.
     */
    public SuspiciousEmail(String message) {
        super(message);
    }

    public SuspiciousEmail(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message, frontendError, announcement);
    }
}
