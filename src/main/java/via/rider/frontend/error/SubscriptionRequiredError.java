/*
 * Marks the server's subscription-required answer as its own APIError class, so callers can tell
 * it apart by type; it adds no fields or behavior.
 */
package via.rider.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/** The server's \"SubscriptionRequiredError\" error. */
public class SubscriptionRequiredError extends APIError {

    public SubscriptionRequiredError(String message) {
        super(message);
    }

    /**
     * Both extra arguments may be null and go to APIError unchanged.
     */
    public SubscriptionRequiredError(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message, frontendError, announcement);
    }
}
