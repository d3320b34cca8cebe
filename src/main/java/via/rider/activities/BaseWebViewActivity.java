/*
 * Hosts a web page under a toolbar, with an optional toolbar button and a progress overlay that
 * subclasses control. onCreate binds the views, reads the title and URL from the intent,
 * configures the WebView and loads the URL, then calls reload() and attaches PopupBridge to the
 * same WebView. The WebViewClient stores each finished page URL in currentUrl. Both the activity
 * and the JavaScript bridge return that value. A page can call onCancel on the bridge to close the
 * screen. finish() goes back one step in web history instead of closing when the subclass allows
 * it and history exists.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.braintreepayments.popupbridge.PopupBridge;

import java.util.ArrayList;

import maacom.saptco.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.web.JavaScriptUrlChecker;
import via.rider.interfaces.web.WebViewBinder;
import via.rider.interfaces.web.WebViewHost;
import via.rider.interfaces.web.WebJsInterface;
import via.rider.managers.ActivityClassResolver;
import via.rider.repository.CredentialsRepository;
import via.rider.util.TextDisplayUtils;

/**
 * Base activity for displaying webView with toolbar.
 */
@SuppressLint("JavascriptInterface")
public abstract class BaseWebViewActivity extends BaseToolbarActivity implements WebViewHost {

    public static final String EXTRA_ACTIVITY_TITLE = "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE";
    public static final String EXTRA_URL_TO_LOAD = "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD";
    public static final String EXTRA_JAVASCRIPT_ALLOWED_DOMAINS = "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS";

    private static final ViaLogger LOG = ViaLogger.getLogger(BaseWebViewActivity.class);

    protected WebView webView;

    protected View progressLayout;
    private CustomTextView toolbarTitleView;
    private CustomButton toolbarButton;

    protected String urlToLoad;
    protected String currentUrl;

    /**
     * Registered with the WebView by setupWebView, so page JavaScript can call onCancel. The other
     * three methods return the activity's credentials repository, its last finished URL and its
     * allowed-domain list.
     */
    class WebviewJsInterface implements WebJsInterface{
        @Override
        public CredentialsRepository getCredentialsRepository() {
            return credentialsRepository;
        }

        @Override
        public String getUpdatedWebViewUrl() {
            return currentUrl;
        }

        @Override
        public ArrayList<String> getAllowedJavaScriptUrlList() {
            return BaseWebViewActivity.this.getAllowedJavaScriptUrlList();
        }

        /**
         * WebView runs JavaScript interface calls off the UI thread, so finishing is posted with
         * runOnUiThread. The close only happens when isAllowedJavaScriptUrl() passes.
         */
        @JavascriptInterface
        public void onCancel() {
            if (isAllowedJavaScriptUrl()){
                BaseWebViewActivity.this.runOnUiThread(this::closeActivity);
            }
        }

        /**
         * This calls the overridden finish(), so with back navigation allowed and web history
         * present, a cancel from the page goes back one page instead of closing the activity.
         */
        private void closeActivity() {
            BaseWebViewActivity.this.finish();
        }
    }

    @CallSuper
    protected void setupWebView(WebView webView) {
        // Uses the webView field, which onCreate assigns before calling this. The bridge is
        // registered under the simple class name "WebviewJsInterface", which is the global name
        // page scripts use to reach it.
        this.webView.setWebViewClient(createWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(isJavascriptEnabled());
        this.webView.addJavascriptInterface(new WebviewJsInterface(), WebviewJsInterface.class.getSimpleName());
    }

    private void setToolbarButtonClickListener(View.OnClickListener listener) {
        toolbarButton.setOnClickListener(listener);
    }

    protected void setProgressVisible(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Activated is set along with clickable, so the button's activated drawable state tracks
     * whether it can be tapped.
     */
    protected void setToolbarButtonClickable(boolean isClickable) {
        toolbarButton.setClickable(isClickable);
        toolbarButton.setActivated(isClickable);
    }

    protected void setProgressLayoutBelowToolbar() {
        // Replaces the progress layout's params outright with match-parent size below
        // R.id.toolbar. The cast means its parent must be a RelativeLayout for the rule to take
        // effect.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.BELOW, R.id.toolbar);
        progressLayout.setLayoutParams(lp);
    }

    protected String getActivityTitle() {
        return getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);
    }

    protected WebView getWebView() {
        return webView;
    }

    @NonNull
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // Runs for each finished load, so currentUrl follows redirects and in-page navigation
            // rather than the initial urlToLoad.
            public void onPageFinished(WebView webView, String url) {
                setCurrentUrl(url);
                super.onPageFinished(webView, url);
            }
        };
    }

    protected void setupToolbarButton(final String text, View.OnClickListener onClickListener) {
        // toolbarButton is only looked up here, so the other toolbar-button setters need this
        // called first.
        toolbarButton = (CustomButton) findViewById(R.id.toolbar_button);
        setToolbarButtonClickListener(onClickListener);
        setToolbarButtonText(text);
    }

    protected void setToolbarButtonText(String text) {
        toolbarButton.setText(text);
    }

    protected void setToolbarButtonVisible(boolean isVisible) {
        toolbarButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // A hidden button is also removed from accessibility so screen readers skip it.
        toolbarButton.setImportantForAccessibility(isVisible ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * @return Layout resource ID for this activity.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.web_content;
    }

    public void setCurrentUrl(String currentUrl){
        this.currentUrl = currentUrl;
    }

    @Override
    public void finish() {
        // Turns a close request into a web back step. At onCreate time the WebView has no history
        // yet, so an early finish() there really closes the activity.
        if (allowsWebBackNavigation() && canWebViewGoBack()) {
            getWebView().goBack();
        } else {
            super.finish();
        }
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public ArrayList<String> getAllowedJavaScriptUrlList() {
        // Returns null, not an empty list, when the intent carries no allowed-domain extra.
        return getIntent().hasExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS) ? getIntent().getStringArrayListExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS) : null;
    }

    protected abstract boolean allowsWebBackNavigation();

    protected abstract boolean isJavascriptEnabled();

    @Override
    public String getUpdatedWebViewUrl() {
        return currentUrl;
    }

    @Override
    public void reload() {
        WebViewBinder.bind(this);
    }

    @Override
    public boolean isAllowedJavaScriptUrl() {
       return JavaScriptUrlChecker.isJavaScriptUrlAllowed(this);
    }

    protected boolean canWebViewGoBack() {
        return getWebView() != null && getWebView().canGoBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbarTitleView = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(getActivityTitle());
        progressLayout = findViewById(R.id.progress_layout);

        webView = (WebView) findViewById(R.id.webview);

        urlToLoad = getIntent().getStringExtra(EXTRA_URL_TO_LOAD);

        // With an empty resolved class name the page is never configured or loaded and the
        // activity finishes. reload() and PopupBridge below still run in both branches.
        if (TextUtils.isEmpty(ActivityClassResolver.getInstance(this).getResolvedClassName())) {
            finish();
        } else {
            setProgressVisible(true);
            setupWebView(webView);
            // The query parameters listed in the logging interceptor config are hidden before the
            // URL is logged.
            LOG.debug("Loading URL: " + TextDisplayUtils.hideQueryParameters(urlToLoad, RiderLoggingInterceptorConfig.getValuesForHide()));
            webView.loadUrl(urlToLoad);
        }

        reload();

        // Setup BrainTree webView.
        PopupBridge.newInstance(this, webView);
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }
}
