package via.rider.activities;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.error.AuthError;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.AuthNavigationUtils;

/**
 * What a screen does when the server refuses the rider's credentials: the session is dropped and
 * the rider is sent back to log in.
 */
public final class AuthErrorHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(AuthErrorHandler.class);

    private AuthErrorHandler() {
    }

    public static void handle(@NonNull Activity activity, @Nullable AuthError error) {
        logger.warning("Auth error, back to login: " + (error != null ? error.getMessage() : null));
        AuthNavigationUtils.restartLogin(activity);
    }

    public static void handleAuthError(@NonNull Activity activity, @Nullable AuthError error) {
        handle(activity, error);
    }
}
