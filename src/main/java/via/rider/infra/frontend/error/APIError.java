/*
 * Carries one failed server call to the listeners: the developer message of the Exception, plus
 * optional text and an announcement for the rider, which getMessage prefers when present. The text
 * and the announcement are fixed at construction. The retry flag is the only field that changes
 * afterwards.
 */
package via.rider.infra.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An error of a call to the app's server: the message, and what the server sent for the rider to see
 * (a text in frontendError, or an announcement). Subclasses name the server's error kinds.
 */
public class APIError extends Exception {

    @Nullable
    private final String frontendError;
    @Nullable
    private final Announcement announcement;
    /**
     * Starts false, and inside this class only setFinishedRetries changes it.
     */
    private boolean finishedRetries;

    /** An error without a message, for a call that gave no usable answer. */
    public APIError() {
        // With a null message and no frontend text, getMessage returns null.
        this(null, null, null);
    }

    public APIError(String message) {
        this(message, null, null);
    }

    public APIError(Throwable cause) {
        // Exception sets the message to the cause's toString(), for example
        // "java.net.SocketTimeoutException: timeout".
        super(cause);
        this.frontendError = null;
        this.announcement = null;
    }

    public APIError(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message);
        this.frontendError = frontendError;
        this.announcement = announcement;
    }

    /** The server's text for the rider where it sent one, else the error's own message. */
    @Override
    public String getMessage() {
        // Example: frontendError "Please log in again" wins over message "token expired". A null
        // or empty frontendError gives "token expired".
        return frontendError != null && !frontendError.isEmpty() ? frontendError : super.getMessage();
    }

    /** Text the server wants shown to the rider, if any. */
    @Nullable
    public String getFrontendError() {
        return frontendError;
    }

    @Nullable
    public Announcement getAnnouncement() {
        return announcement;
    }

    /** True once the request that failed has used up all its retries. */
    public boolean isFinishedRetries() {
        return finishedRetries;
    }

    public void setFinishedRetries(boolean finishedRetries) {
        this.finishedRetries = finishedRetries;
    }
}
