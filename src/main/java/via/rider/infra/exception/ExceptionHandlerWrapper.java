/*
 * One shared instance writes each reported exception to the error log and then passes it to every
 * registered listener in the order they were added. Caught exceptions go through logException with
 * a null thread. initHandler replaces the process default uncaught handler with one that logs,
 * notifies and then hands the crash to the handler it found. Listeners must therefore be added
 * before a crash to see it.
 */
package via.rider.infra.exception;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import via.rider.infra.logging.ViaLogger;

/**
 * Reports exceptions to its listeners: caught ones through {@link #logException(Throwable)} and,
 * once {@link #initHandler(Context)} ran, uncaught ones, which then go on to the handler that was
 * installed before.
 */
public final class ExceptionHandlerWrapper {

    /** Told of each reported exception; {@code thread} is null for caught ones. */
    public interface Listener {
        void onException(Thread thread, Throwable throwable);
    }

    private static final ExceptionHandlerWrapper INSTANCE = new ExceptionHandlerWrapper();
    private static final ViaLogger logger = ViaLogger.getLogger(ExceptionHandlerWrapper.class);

    /**
     * Copy-on-write so listeners can be added from any thread while a report iterates; each report
     * walks a snapshot of the list.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ExceptionHandlerWrapper() {
    }

    public static ExceptionHandlerWrapper getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void initHandler(Context context) {
        // Captured when initHandler runs; passing the crash on keeps the earlier handler's
        // behaviour, such as the runtime ending the process.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            logger.error("Uncaught exception in " + thread.getName(), throwable);
            notifyListeners(thread, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public void logException(Throwable throwable) {
        logger.error("Exception", throwable);
        notifyListeners(null, throwable);
    }

    /** Records a message for the crash reports, with no exception to report. */
    public void logMessage(String message) {
        logger.warning(message);
    }

    private void notifyListeners(Thread thread, Throwable throwable) {
        for (Listener listener : listeners) {
            listener.onException(thread, throwable);
        }
    }
}
