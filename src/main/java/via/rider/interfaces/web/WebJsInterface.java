/*
 * Gives a web view's scripts a credentials query and answers WebViewConfig's allow-list check.
 * Both defaults delegate to helpers that receive this interface, so an implementer supplies only
 * the credentials repository.
 */
package via.rider.interfaces.web;

import android.webkit.JavascriptInterface;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CredentialsRepository;

/**
 * What a web view hands its page scripts: the rider's stored credentials, for allowed pages only.
 */
public interface WebJsInterface extends WebViewConfig {

    /**
     * A field in an interface is implicitly static and final, so all implementers share this one
     * logger.
     */
    ViaLogger logger = ViaLogger.getLogger(WebJsInterface.class);

    CredentialsRepository getCredentialsRepository();

    /** Page script asks for the rider's credentials: JSON for an allowed page, else "{}". */
    @JavascriptInterface
    default String getWhosAsking() {
        return JavascriptWhosAskingBridge.getWhosAsking(this);
    }

    /** True when the page now shown is on the JavaScript allow-list. */
    @Override
    default boolean isAllowedJavaScriptUrl() {
        return JavaScriptUrlChecker.isJavaScriptUrlAllowed(this);
    }
}
