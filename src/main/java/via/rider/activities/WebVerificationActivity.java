/*
 * Shows the verification page with JavaScript on and web back navigation off, and checks every
 * page start and page finish for the redirect address. The first match copies the starting extras
 * into a RESULT_OK intent flagged as succeeded, optionally broadcasts it within the app, and
 * finishes. Callers that are not waiting for an activity result use the static register and
 * unregister helpers to receive that broadcast.
 */
package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a verification page (3-D Secure, phone or card check). When the page reaches the redirect URL passed in
 * {@link #EXTRA_REDIRECT_URL} the verification succeeded: the screen closes with RESULT_OK and, when
 * {@link #EXTRA_BROADCAST_RESULTS} is set, broadcasts the result with the extras it was started with.
 */
public class WebVerificationActivity extends BaseWebViewActivity {

    public static final String EXTRA_REDIRECT_URL = "via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL";
    public static final String EXTRA_PHONE_DETAILS = "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS";
    public static final String EXTRA_BROADCAST_RESULTS = "via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS";
    public static final String EXTRA_CHECK_ACCOUNT_VALID_RESPONSE = "via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE";
    public static final String EXTRA_VERIFICATION_SUCCEEDED = "via.rider.activities.WebVerificationActivity.EXTRA_VERIFICATION_SUCCEEDED";
    public static final String ACTION_WEB_VERIFICATION_RESULT = "via.rider.activities.WebVerificationActivity.ACTION_WEB_VERIFICATION_RESULT";

    private boolean resultDelivered = false;

    /**
     * From API 33 the receiver is registered as not exported, so only broadcasts from inside the
     * app reach it; older versions take no such flag.
     */
    public static void registerWebVerificationReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_WEB_VERIFICATION_RESULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregistering twice, or without registering first, is tolerated, so callers can call this
     * unconditionally when they tear down.
     */
    public static void unregisterWebVerificationReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // already unregistered
        }
    }

    @Override
    protected boolean allowsWebBackNavigation() {
        return false;
    }

    @Override
    protected boolean isJavascriptEnabled() {
        return true;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // Wrapping the base client keeps its page-finished handling. The redirect is also checked
        // at page start, so success is caught before the redirect page has to finish loading.
        final WebViewClient pageClient = super.createWebViewClient();
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                checkRedirect(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageClient.onPageFinished(view, url);
                checkRedirect(url);
            }
        };
    }

    private void checkRedirect(String url) {
        String redirectUrl = getIntent().getStringExtra(EXTRA_REDIRECT_URL);
        // Matching is by prefix. The flag makes sure that only the first of the start and finish
        // callbacks for the same page delivers a result.
        if (resultDelivered || TextUtils.isEmpty(redirectUrl) || url == null || !url.startsWith(redirectUrl)) {
            return;
        }
        resultDelivered = true;
        Intent result = new Intent();
        // The result echoes every extra the screen was started with, such as EXTRA_PHONE_DETAILS,
        // so the caller can tell which verification finished.
        if (getIntent().getExtras() != null) {
            result.putExtras(getIntent().getExtras());
        }
        result.putExtra(EXTRA_VERIFICATION_SUCCEEDED, true);
        setResult(RESULT_OK, result);
        if (getIntent().getBooleanExtra(EXTRA_BROADCAST_RESULTS, false)) {
            // Setting the package limits delivery to this app's own receivers.
            Intent broadcast = new Intent(result).setAction(ACTION_WEB_VERIFICATION_RESULT).setPackage(getPackageName());
            sendBroadcast(broadcast);
        }
        super.finish();
    }
}
