/*
 * Supplies the page URL and allow list that the URL checker matches against.
 */
package via.rider.interfaces.web;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public interface WebViewConfig {
    ArrayList<String> getAllowedJavaScriptUrlList();

    String getUpdatedWebViewUrl();

    @Nullable
    boolean isAllowedJavaScriptUrl();
}
