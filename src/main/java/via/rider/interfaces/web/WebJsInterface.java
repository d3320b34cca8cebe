package via.rider.interfaces.web;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CredentialsRepository;

/**
 * What a web view hands its page scripts: the rider's stored credentials, for allowed pages only.
 */
public interface WebJsInterface extends WebViewConfig {

    ViaLogger logger = ViaLogger.getLogger(WebJsInterface.class);

    CredentialsRepository getCredentialsRepository();

    /** True when the page now shown is on the JavaScript allow-list. */
    @Override
    default boolean isAllowedJavaScriptUrl() {
        return JavaScriptUrlChecker.isJavaScriptUrlAllowed(this);
    }
}
