/*
 * Puts itself in front of whatever default uncaught-exception handler existed when it was
 * constructed: each crash is logged with the thread's name and then passed to that earlier
 * handler.
 */
package via.rider.components;

import androidx.annotation.NonNull;

import via.rider.infra.logging.ViaLogger;

/**
 * The process's last uncaught-exception handler: logs the crash with its thread, then hands it to
 * the handler that was installed before this one (which tells the exception listeners and lets the
 * platform end the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(CrashHandler.class);

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        // Read at construction, so the instance must be created before it is installed as the
        // default handler; if it were created afterwards it would capture itself, a case the check
        // in uncaughtException skips.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        logger.error("Crash in thread " + thread.getName(), throwable);
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
