/*
 * Gives reactive chains one-line logging of each step, and a timeout that turns into a default
 * value instead of an error.
 */
package via.rider.util;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import via.rider.infra.logging.ViaLogger;

/**
 * Logging of the steps of reactive chains: each value or error is logged with the step's name.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Logs the step's value, or its error. Returns true when there is no error, so it can also
     * serve as a filter that keeps every value.
     */
    public static boolean logResult(ViaLogger logger, String method, String name, @Nullable Object value, @Nullable Throwable throwable) {
        if (throwable != null) {
            // Errors go to the error level with their stack trace; values go to debug through
            // their string form, with null printed as null.
            logger.error(method + ": " + name + " failed", throwable);
            return false;
        }
        logger.debug(method + ": " + name + " = " + value);
        return true;
    }

    public static boolean logEvent(ViaLogger logger, String method, String name, @Nullable Object value, @Nullable Throwable throwable) {
        return logResult(logger, method, name, value, throwable);
    }

    /** The single's value, or the default when it fails or gives no answer within the timeout. */
    public static <T> Single<T> timeoutOrDefault(Single<T> single, T defaultValue, long timeout, TimeUnit unit) {
        // onErrorReturnItem catches every error, not only the timeout: a single that fails after
        // one second yields the default at that moment, without waiting out the timeout.
        return single.timeout(timeout, unit).onErrorReturnItem(defaultValue);
    }
}
