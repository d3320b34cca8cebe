/*
 * Lets code written against the state machine's ILogger log through ViaLogger, with each level
 * mapped to the matching ViaLogger method. The tag argument is not used, because every message
 * goes to this class's single logger.
 */
package via.rider.util;

import via.rider.infra.logging.ViaLogger;
import via.statemachine.logging.ILogger;

public class ViaLoggerAdapter implements ILogger {

    private final ViaLogger logger = ViaLogger.getLogger(ViaLoggerAdapter.class);

    @Override
    public void d(String tag, String message) {
        logger.debug(message);
    }

    @Override
    public void e(String tag, String message) {
        logger.error(message);
    }

    @Override
    public void i(String tag, String message) {
        logger.info(message);
    }

    @Override
    public void w(String tag, String message) {
        logger.warning(message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        logger.warning(message);
    }
}
