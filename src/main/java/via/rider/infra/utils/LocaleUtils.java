package via.rider.infra.utils;

import android.content.Context;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The first locale of the context's configuration, else the default locale, as the servers and
     * the stored configuration take it: a language tag such as "en-US".
     */
    public static String getLocale(Context context) {
        Locale locale = Locale.getDefault();
        if (context != null && !context.getResources().getConfiguration().getLocales().isEmpty()) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }
        return locale.toLanguageTag();
    }
}
