/*
 * The whole check is one static test that combines a scheme prefix with Android's WEB_URL pattern.
 */
package via.rider.util;

import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.Nullable;

/** Tells whether a text is a web address that can be loaded. */
public final class UrlValidator {

    private UrlValidator() {
    }

    /** True for an http or https address, e.g. "https://example.com/page". */
    public static boolean isValid(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(java.util.Locale.ROOT);
        return (lower.startsWith("http://") || lower.startsWith("https://")) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }
}
