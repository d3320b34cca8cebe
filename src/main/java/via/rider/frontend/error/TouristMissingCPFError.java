/*
 * Marks the server's tourist-missing-CPF answer as its own APIError class; callers pick it out by
 * type, and it adds no state of its own.
 */
package via.rider.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/** The server's \"TouristMissingCPFError\" error. */
public class TouristMissingCPFError extends APIError {

    public TouristMissingCPFError(String message) {
        super(message);
    }

    public TouristMissingCPFError(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message, frontendError, announcement);
    }
}
