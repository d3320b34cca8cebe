/*
 * Holds the static logging setup shared by every ViaLogger: the logger class, the tag prefix and
 * the log file. A module instance carries its own choice until start copies it into the statics.
 * The copy happens under the class lock, the same lock that createLogger and getLogFile take, so
 * readers see all three values change together.
 */
package via.rider.infra.logging;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.lang.reflect.Constructor;

import via.rider.infra.ViaInfra;

/**
 * Chooses the kind of {@link ViaLogger} that {@link ViaLogger#getLogger(Class)} hands out and the
 * prefix of its tags, and sets up the log directory {@code <files dir>/logs/}. Until it starts,
 * loggers write to logcat only.
 */
public class ViaLoggingModule implements ViaInfra.Module {

    private static final String LOG_DIR = "logs";
    private static final String LOG_FILE = "rider.log";

    private static Class<? extends ViaLogger> loggerClass = ViaLogger.FullLogger.class;
    private static String tagPrefix = "";
    @Nullable
    private static File logFile;

    private final Class<? extends ViaLogger> moduleLoggerClass;
    private final String moduleTagPrefix;

    public ViaLoggingModule(Class<? extends ViaLogger> loggerClass, String tagPrefix) {
        this.moduleLoggerClass = loggerClass;
        // Null becomes "", and " Rider " becomes "Rider".
        this.moduleTagPrefix = tagPrefix == null ? "" : tagPrefix.trim();
    }

    @Override
    public void start(Context context) {
        File dir = new File(context.getFilesDir(), LOG_DIR);
        synchronized (ViaLoggingModule.class) {
            loggerClass = moduleLoggerClass;
            tagPrefix = moduleTagPrefix;
            // If the directory can be neither found nor created, logFile becomes null and
            // FileLogger writes nothing.
            logFile = (dir.isDirectory() || dir.mkdirs()) ? new File(dir, LOG_FILE) : null;
        }
    }

    @Nullable
    static synchronized File getLogFile() {
        return logFile;
    }

    static synchronized ViaLogger createLogger(String name) {
        // For example, prefix "Rider" and class BaseRepository give the tag
        // "Rider:BaseRepository".
        String tag = tagPrefix.isEmpty() ? name : tagPrefix + ':' + name;
        try {
            // The logger class needs a public constructor that takes one String. A class without
            // one, or whose constructor throws, falls back to FullLogger.
            Constructor<? extends ViaLogger> constructor = loggerClass.getConstructor(String.class);
            return constructor.newInstance(tag);
        } catch (ReflectiveOperationException e) {
            return new ViaLogger.FullLogger(tag);
        }
    }
}
