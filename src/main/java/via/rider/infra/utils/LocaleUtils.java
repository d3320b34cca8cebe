/*
 * Picks the user's top locale from a context's configuration.
 */
package via.rider.infra.utils;

import android.content.Context;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The first locale of the context's configuration, else the default locale. */
    public static Locale getLocale(Context context) {
        // A null context or an empty locale list falls back to the JVM's default locale.
        if (context != null && !context.getResources().getConfiguration().getLocales().isEmpty()) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return Locale.getDefault();
    }
}
