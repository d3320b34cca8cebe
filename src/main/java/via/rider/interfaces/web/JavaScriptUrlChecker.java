/*
 * Decides whether the web view's current page may use JavaScript by matching the page's host and
 * path against the config's allow list. Case is ignored throughout because the page URL and every
 * allow-list entry are lowercased before comparing.
 */
package via.rider.interfaces.web;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import via.rider.infra.utils.ObjectUtils;

public final class JavaScriptUrlChecker {

    @Nullable
    public static boolean isJavaScriptUrlAllowed(WebViewConfig config) {
        ArrayList<String> allowedJavaScriptUrlList =  config.getAllowedJavaScriptUrlList();

        // A null or empty allow list means no page is allowed.
        if (allowedJavaScriptUrlList == null || allowedJavaScriptUrlList.isEmpty()) {
            return false;
        } else {
            for (String allowedUrl : allowedJavaScriptUrlList) {
                try {
                    // If the page URL cannot be parsed, the method returns false at once without
                    // trying the remaining entries.
                    URL updatedWebViewUrl = new URL(config.getUpdatedWebViewUrl().toLowerCase(Locale.US));
                    String urlHost = updatedWebViewUrl.getHost();
                    String urlPath = updatedWebViewUrl.getPath();
                    // A single matching entry is enough to allow the page.
                    if (ObjectUtils.resolveOrElse(
                            () -> matchesAllowedUrl(urlHost.toLowerCase(Locale.US),
                                    urlPath.toLowerCase(Locale.US),
                                    allowedUrl.toLowerCase(Locale.US)),
                            false)) {

                        return true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * An entry is split at its first slash. For example, "example.com/app" gives host
     * "example.com" and path "/app", so page path "/app/page" matches, and so does "/apple"
     * because only a prefix is checked. An entry with no slash gets path "", which matches any
     * path on that exact host.
     */
    private static boolean matchesAllowedUrl(String host, String path, String allowedUrl) {
        int slash = allowedUrl.indexOf('/');
        String allowedHost = slash < 0 ? allowedUrl : allowedUrl.substring(0, slash);
        String allowedPath = slash < 0 ? "" : allowedUrl.substring(slash);
        return host.equals(allowedHost) && path.startsWith(allowedPath);
    }
}
