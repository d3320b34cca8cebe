/*
 * Resolves a typeface from a name, given either as a string resource or as text, and memoizes it
 * in a static map guarded by the class lock. Both getTypeface overloads funnel into
 * getTypefaceByName, which returns the cached instance or calls load once per distinct name.
 */
package via.rider.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Typefaces by name: a font file in the assets (e.g. "fonts/Regular.ttf") when there is one, else
 * the system family of that name, with bold or light styles told from the name. Loaded once each.
 */
public final class TypefaceUtils {

    /**
     * The map is keyed by the exact name string and entries are never removed. A name that fell
     * back to a system family caches that fallback as well.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    private TypefaceUtils() {
    }

    public static Typeface getTypeface(Context context, @StringRes int nameRes) {
        return getTypefaceByName(context, context.getString(nameRes));
    }

    public static Typeface getTypeface(Context context, String name) {
        return getTypefaceByName(context, name);
    }

    public static synchronized Typeface getTypefaceByName(Context context, String name) {
        // A null or empty name short-circuits to the default typeface without touching the cache.
        if (TextUtils.isEmpty(name)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = load(context, name);
            cache.put(name, typeface);
        }
        return typeface;
    }

    private static Typeface load(Context context, String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), name);
        } catch (RuntimeException notAnAsset) {
            String lower = name.toLowerCase(Locale.ROOT);
            int style = lower.contains("bold") ? Typeface.BOLD : Typeface.NORMAL;
            // Example: "fonts/Bold.ttf" with no matching asset gets style BOLD, and since it has
            // no thin, light or medium but does contain "/", the family is "sans-serif". A name
            // without a slash, such as "serif", is used as the family directly.
            String family = lower.contains("thin") || lower.contains("light") ? "sans-serif-light"
                    : lower.contains("medium") ? "sans-serif-medium" : lower.contains("/") ? "sans-serif" : name;
            return Typeface.create(family, style);
        }
    }
}
