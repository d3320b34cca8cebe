/*
 * Provides the login entry points. getWebLoginInfo reads the rider configuration held by the
 * application's response manager on every call and packs the web login's code, matching
 * integration and Google client key into a WebLoginInfo. isLoginAllowed and isGoogleSignInEnabled
 * each derive their answer from a fresh WebLoginInfo, so a configuration that arrives later is
 * seen on the next call. openLoginScreen and navigateToLogin both hide the progress view and start
 * LoginActivity with the entry point as an extra. startWebLogin hides the progress view, logs the
 * integration code and shows an error dialog.
 */
package via.rider.util.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Map;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.LoginActivity;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.rider.configurations.LoginConfigurations;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DialogUtils;

/**
 * The way to log in: the login screen, told where the rider came from; and the city's external
 * (web) login when the rider configuration offers one.
 */
public final class LoginManager {

    /** Extra of the login screen's intent: where the rider came from. */
    public static final String EXTRA_ENTRY_POINT = "via.rider.util.login.LoginManager.EXTRA_ENTRY_POINT";

    private static final ViaLogger logger = ViaLogger.getLogger(LoginManager.class);
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final LoginManager INSTANCE = new LoginManager();

    /** The web login the rider configuration offers: integration, its code and Google client key. */
    public static class WebLoginInfo {
        @Nullable
        private final Integration integration;
        @Nullable
        private final String code;
        @Nullable
        private final String webClientKey;

        /**
         * Each part may be null on its own. For example, a code with no matching integration still
         * keeps the code and key.
         */
        public WebLoginInfo(@Nullable Integration integration, @Nullable String code, @Nullable String webClientKey) {
            this.integration = integration;
            this.code = code;
            this.webClientKey = webClientKey;
        }

        @Nullable
        public Integration getIntegration() {
            return integration;
        }

        @Nullable
        public String getCode() {
            return code;
        }

        @Nullable
        public String getWebClientKey() {
            return webClientKey;
        }
    }

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The web login of the rider configuration's login configurations; without one, every part is null. */
    public static WebLoginInfo getWebLoginInfo() {
        // Nothing is cached here: a configuration that is still missing gives an all-null
        // WebLoginInfo, and the next call reads it again.
        GetRiderConfigurationResponse configuration = ViaRiderApplication.getInstance().getResponseManager2().getRiderConfiguration();
        LoginConfigurations login = configuration != null ? configuration.getLoginConfigurations() : null;
        if (login == null) {
            return new WebLoginInfo(null, null, null);
        }
        String code = login.getWebLoginIntegration();
        // The integration is looked up by the code in the configuration's integrations map. For
        // example, code "x" that is absent from the map gives WebLoginInfo(null, "x", key), so
        // isLoginAllowed is false while isGoogleSignInEnabled can still be true.
        Integration integration = code != null && configuration.getIntegrations() != null ? configuration.getIntegrations().get(code) : null;
        return new WebLoginInfo(integration, code, login.getWebClientKey());
    }

    /** True when the city logs riders in through an external (web) login integration. */
    public boolean isLoginAllowed() {
        return getWebLoginInfo().getIntegration() != null;
    }

    /** True when a Google web client key is configured for Google sign-in. */
    public boolean isGoogleSignInEnabled() {
        // TextUtils.isEmpty treats both null and "" as not configured.
        return !TextUtils.isEmpty(getWebLoginInfo().getWebClientKey());
    }

    /** Opens the login screen; the progress view, if any, is hidden. */
    public static void openLoginScreen(Activity activity, @Nullable View progressView,
                                       LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // LoginActivity reads the entry point from EXTRA_ENTRY_POINT; the progress view is hidden
        // before the screen starts.
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra(EXTRA_ENTRY_POINT, entryPoint));
    }

    /**
     * Behaves exactly like openLoginScreen.
     */
    public static void navigateToLogin(Activity activity, @Nullable View progressView,
                                       LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        openLoginScreen(activity, progressView, entryPoint);
    }

    /**
     * Starts the external login of the integration. No login page is configured for it in this
     * build, so the rider is told it is not available.
     */
    public static void startWebLogin(Activity activity, @Nullable View progressView, @Nullable Integration integration,
                                     @Nullable String code, @Nullable Map<String, String> params) {
        // The progress view is hidden first, so the error dialog is not shown over a spinner.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        logger.warning("startWebLogin: no web login page for integration " + code);
        DialogUtils.showErrorMessage(activity, activity.getString(R.string.login_web_unavailable));
    }
}
