/*
 * Marks the server's unsupported-app-version answer as its own APIError class, so callers can
 * react by type; both constructors only forward their arguments to APIError.
 */
package via.rider.frontend.error;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/** The server's \"UnsupportedAppVersion\" error. */
public class UnsupportedAppVersion extends APIError {

    public UnsupportedAppVersion(String message) {
        super(message);
    }

    public UnsupportedAppVersion(String message, @Nullable String frontendError, @Nullable Announcement announcement) {
        super(message, frontendError, announcement);
    }
}
