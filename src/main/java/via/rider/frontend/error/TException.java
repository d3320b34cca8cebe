/*
 * An APIError used both for the server's TException answer and for calls that never got a readable
 * answer; the latter is built from the underlying Throwable.
 */
package via.rider.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/** A transport failure (no usable answer), or the server's \"TException\" error. */
public class TException extends APIError {

    public TException(String message) {
        super(message);
    }

    public TException(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message, frontendError, announcement);
    }

    /** A call that got no answer: network down, timeout, or an answer that could not be read. */
    public TException(Throwable cause) {
        // Hands the cause to APIError in place of a server message.
        super(cause);
    }
}
