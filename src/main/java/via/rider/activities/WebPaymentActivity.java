/*
 * Hosts the provider page in the base web view with JavaScript and in-page back navigation on, and
 * reports its outcome at most once. The web view client records every finished URL. On the first
 * one that starts with the success address from the intent, it passes the URL's query values to
 * WebPaymentListenerManager. resultDelivered then blocks both further deliveries and the dismissal
 * report in onDestroy.
 */
package via.rider.activities;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import via.rider.managers.WebPaymentListenerManager;

/**
 * The payment provider's web page (adding a payment method, a verification). When the page reaches
 * the success address it hands its result (the "nonce" and "payment_method" query values) to the
 * listeners of {@link WebPaymentListenerManager}; leaving the page earlier tells them it was
 * dismissed.
 */
public class WebPaymentActivity extends BaseWebViewActivity {

    public static final String EXTRA_SUCCESS_REDIRECT_URL = "via.rider.activities.WebPaymentActivity.EXTRA_SUCCESS_REDIRECT_URL";

    private boolean resultDelivered;

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setCurrentUrl(url);
                super.onPageFinished(view, url);
                // Matching is by prefix, so a success address S also matches S followed by its
                // query string; an absent or empty success extra matches nothing.
                if (!resultDelivered && isSuccessUrl(url)) {
                    deliverResult(Uri.parse(url));
                }
            }
        };
    }

    private boolean isSuccessUrl(String url) {
        String success = getIntent().getStringExtra(EXTRA_SUCCESS_REDIRECT_URL);
        return success != null && !success.isEmpty() && url != null && url.startsWith(success);
    }

    private void deliverResult(Uri uri) {
        resultDelivered = true;
        // Parameters absent from the URL arrive as null, and the correlation_id value is passed on
        // as well.
        WebPaymentListenerManager.getInstance().notifyFinished(this, uri.getQueryParameter("nonce"),
                uri.getQueryParameter("payment_method"), false, progressLayout, uri.getQueryParameter("correlation_id"));
    }

    @Override
    protected void onDestroy() {
        // Leaving before success, by going back or by the screen closing, is reported as a
        // dismissal, and only once.
        if (!resultDelivered) {
            resultDelivered = true;
            WebPaymentListenerManager.getInstance().notifyDismissed();
        }
        super.onDestroy();
    }

    @Override
    protected boolean allowsWebBackNavigation() {
        return true;
    }

    @Override
    protected boolean isJavascriptEnabled() {
        return true;
    }
}
