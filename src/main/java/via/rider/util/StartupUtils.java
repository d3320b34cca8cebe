/*
 * Records when the application object finished creating, on the elapsed-realtime clock, and logs
 * how long after the process start that was. The stored time is static process-wide state, which
 * stays at -1 until onApplicationCreated runs.
 */
package via.rider.util;

import android.os.Process;
import android.os.SystemClock;

import via.rider.infra.logging.ViaLogger;

/** Marks the moments of the app's start: when the application finished creating. */
public final class StartupUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(StartupUtils.class);

    private static long applicationCreatedElapsedMillis = -1;

    private StartupUtils() {
    }

    /** Called at the end of the application's onCreate; logs how long the process took to get there. */
    public static void onApplicationCreated() {
        applicationCreatedElapsedMillis = SystemClock.elapsedRealtime();
        // Both values come from the same elapsed-realtime clock, so their difference is the
        // startup time in milliseconds.
        logger.info("Application created " + (applicationCreatedElapsedMillis - Process.getStartElapsedRealtime())
                + " ms after the process started");
    }

    /** Elapsed-realtime of the application's creation, or -1 before it. */
    public static long getApplicationCreatedElapsedMillis() {
        return applicationCreatedElapsedMillis;
    }
}
