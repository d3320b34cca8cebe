package via.rider.activities;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.error.AuthError;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.AuthNavigationUtils;

/**
 * What a screen does when the server no longer accepts the rider's session: the session is dropped
 * and the login path opens.
 */
public final class AuthErrorHandler {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(AuthErrorHandler.class);

    private AuthErrorHandler() {
    }

    public static void handle(@NonNull Activity activity, @Nullable AuthError error) {
        LOGGER.error("session refused: " + (error != null ? error.getMessage() : "unknown"));
        AuthNavigationUtils.restartLogin(activity);
    }
}
