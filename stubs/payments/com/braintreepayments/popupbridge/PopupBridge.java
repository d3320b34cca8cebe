// Stand-in for Braintree's PopupBridge (no payment service here): web pages get no payment pop-ups.
package com.braintreepayments.popupbridge;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

/** Joins a web view to the activity for payment pop-ups; none are ever opened here. */
public class PopupBridge {
    private final WebView webView;

    private PopupBridge(WebView webView) {
        this.webView = webView;
    }

    public static PopupBridge newInstance(FragmentActivity activity, WebView webView) {
        // Ignores the activity and adds nothing to the web view; the library registers a
        // JavaScript interface on it.
        return new PopupBridge(webView);
    }
}
