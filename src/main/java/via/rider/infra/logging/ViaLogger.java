/*
 * Gives each class a tagged logger that writes to logcat, to the log file, or to both. getLogger
 * reads the logger kind and the tag prefix when it is called. A logger made before
 * ViaLoggingModule starts therefore stays a FullLogger without a prefix. The log file is looked up
 * on every line instead, so file output begins as soon as the module sets it.
 */
package via.rider.infra.logging;

import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger of the app. Each class gets its own through {@link #getLogger(Class)}; the kind of logger
 * (and its tag prefix) is chosen once by {@link ViaLoggingModule}: {@link FullLogger} writes to
 * logcat and to the log file, {@link FileLogger} to the log file only.
 */
public abstract class ViaLogger {

    /**
     * Longer tags are cut: "Rider:NetworkBoundResource" (26 characters) becomes
     * "Rider:NetworkBoundResou".
     */
    private static final int MAX_TAG_LENGTH = 23;

    protected final String tag;

    protected ViaLogger(String tag) {
        this.tag = tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static ViaLogger getLogger(Class<?> clazz) {
        return ViaLoggingModule.createLogger(clazz.getSimpleName());
    }

    public void verbose(String message) {
        log(Log.VERBOSE, message, null);
    }

    public void debug(String message) {
        log(Log.DEBUG, message, null);
    }

    public void info(String message) {
        log(Log.INFO, message, null);
    }

    public void warning(String message) {
        log(Log.WARN, message, null);
    }

    public void error(String message) {
        log(Log.ERROR, message, null);
    }

    public void error(String message, @Nullable Throwable throwable) {
        log(Log.ERROR, message, throwable);
    }

    protected abstract void log(int priority, String message, @Nullable Throwable throwable);

    /** Writes to logcat through android.util.Log and to the log file. */
    public static class FullLogger extends FileLogger {

        public FullLogger(String tag) {
            super(tag);
        }

        @Override
        protected void log(int priority, String message, @Nullable Throwable throwable) {
            // String.valueOf turns a null message into "null". Log.getStackTraceString gives an
            // empty string when an UnknownHostException is in the cause chain, so the logcat line
            // then has no trace, while the file still gets one from printStackTrace.
            String text = throwable == null ? String.valueOf(message)
                    : message + '\n' + Log.getStackTraceString(throwable);
            Log.println(priority, tag, text);
            // The same line then goes to the file through FileLogger, so both outputs carry every
            // message.
            super.log(priority, message, throwable);
        }
    }

    /** Appends each line to {@code <files dir>/logs/rider.log}; without a log dir it writes nothing. */
    public static class FileLogger extends ViaLogger {

        /**
         * Indexed by the Log priority: 2 (VERBOSE) gives 'V', 6 (ERROR) gives 'E', and 7 (ASSERT)
         * gives 'A'.
         */
        private static final String LEVELS = "??VDIWEA";

        public FileLogger(String tag) {
            super(tag);
        }

        @Override
        protected void log(int priority, String message, @Nullable Throwable throwable) {
            File file = ViaLoggingModule.getLogFile();
            if (file == null) {
                return;
            }
            // One lock is shared by every FileLogger, so lines and stack traces from different
            // threads of this process do not interleave.
            synchronized (FileLogger.class) {
                // The file is opened in append mode and closed after each line. A new formatter is
                // made for each line, so no formatter is shared between threads.
                try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                    writer.println(time + ' ' + LEVELS.charAt(priority) + '/' + tag + ": " + message);
                    if (throwable != null) {
                        throwable.printStackTrace(writer);
                    }
                } catch (IOException e) {
                    // A failed write becomes a logcat warning, and the call still returns
                    // normally.
                    Log.w(tag, "Cannot write the log file", e);
                }
            }
        }
    }
}
