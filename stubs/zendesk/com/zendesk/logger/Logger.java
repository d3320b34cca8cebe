// Stand-in for the Zendesk Support SDK (not on Maven Central): switches the SDK's own logging.
package com.zendesk.logger;

public final class Logger {

    private static boolean loggable;

    private Logger() {
    }

    public static void setLoggable(boolean isLoggable) {
        // Only stored; nothing in this stub logs.
        loggable = isLoggable;
    }

    public static boolean isLoggable() {
        return loggable;
    }
}
