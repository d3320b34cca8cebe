/*
 * Logging sink with one method per level, debug, info, warning, error; warning and error also take
 * a throwable.
 */
package via.statemachine.logging;

/** Where the state machine writes its log. */
public interface ILogger {

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void w(String tag, String message, Throwable throwable);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
