/*
 * Checks JavaScriptUrlChecker.isJavaScriptUrlAllowed against configs built by config, which pairs
 * the page address from getUpdatedWebViewUrl with allow-list entries from
 * getAllowedJavaScriptUrlList, each entry being a host with an optional path prefix.
 */
package via.rider.interfaces.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class JavaScriptUrlCheckerTest {

    /**
     * With no entries the list is null rather than empty, which is how the second test models a
     * missing allow list.
     */
    private static WebViewConfig config(String url, String... allowed) {
        ArrayList<String> list = allowed.length == 0 ? null : new ArrayList<>(Arrays.asList(allowed));
        return new WebViewConfig() {
            @Override
            public ArrayList<String> getAllowedJavaScriptUrlList() {
                return list;
            }

            @Override
            public String getUpdatedWebViewUrl() {
                return url;
            }

            @Override
            public boolean isAllowedJavaScriptUrl() {
                return false;
            }
        };
    }

    @Test
    public void hostMustMatchAndPathMustStartWithAllowedPath() {
        // Host and path are expected to match regardless of letter case, and an entry without a
        // path allows every path of its host; any one entry of the list is enough.
        assertTrue(JavaScriptUrlChecker.isJavaScriptUrlAllowed(config("https://Help.Example.com/App/faq", "help.example.com/app")));
        assertTrue(JavaScriptUrlChecker.isJavaScriptUrlAllowed(config("https://help.example.com/any", "other.com", "help.example.com")));
        assertFalse(JavaScriptUrlChecker.isJavaScriptUrlAllowed(config("https://help.example.com/other", "help.example.com/app")));
        // The allowed host appearing only inside the path of another host must not count as a
        // match.
        assertFalse(JavaScriptUrlChecker.isJavaScriptUrlAllowed(config("https://evil.com/help.example.com", "help.example.com")));
    }

    @Test
    public void missingAllowListOrMalformedUrlDeniesJavaScript() {
        assertFalse(JavaScriptUrlChecker.isJavaScriptUrlAllowed(config("https://help.example.com/app")));
        assertFalse(JavaScriptUrlChecker.isJavaScriptUrlAllowed(config("not a url", "help.example.com")));
    }
}
