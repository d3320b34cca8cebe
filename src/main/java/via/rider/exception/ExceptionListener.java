/*
 * Writes every exception the wrapper reports to the rider log at error level, with the throwable
 * attached so its stack trace is kept.
 */
package via.rider.exception;

import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;

/**
 * The app's listener on {@link ExceptionHandlerWrapper}: every reported exception, caught or not,
 * goes to the rider log with the thread it came from.
 */
public class ExceptionListener implements ExceptionHandlerWrapper.Listener {

    private static final ViaLogger logger = ViaLogger.getLogger(ExceptionListener.class);

    @Override
    public void onException(Thread thread, Throwable throwable) {
        // A null thread takes the "Caught exception" message; otherwise the thread's name goes
        // into the message.
        if (thread == null) {
            logger.error("Caught exception", throwable);
        } else {
            logger.error("Uncaught exception in thread " + thread.getName(), throwable);
        }
    }
}
