/*
 * Gives page JavaScript the stored rider credentials as a JSON string, but only when the web
 * view's current page passes the allow-list check; every other case returns "{}".
 */
package via.rider.interfaces.web;

import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;

public final class JavascriptWhosAskingBridge {

    @JavascriptInterface
    public static String getWhosAsking(WebJsInterface webJsInterface) {
        ViaLogger logger = webJsInterface.logger;
        logger.debug("JavascriptInterface getWhosAsking start");
        // This gate relies on the host's allow-list decision, so a page that is not allowed sees
        // the same "{}" as a rider with no credentials.
        if (webJsInterface.isAllowedJavaScriptUrl()) {
            // An empty Optional from the repository means there is nothing to send.
            if (!webJsInterface.getCredentialsRepository().getCredentials().equals(Optional.empty())) {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    String whosAsking = objectMapper.writeValueAsString(webJsInterface.getCredentialsRepository().getCredentials().get());
                    logger.debug("JavascriptInterface getWhosAsking credentials serialized");
                    return whosAsking;
                } catch (JsonProcessingException e) {
                    logger.error("JavascriptInterface getWhosAsking exception", e);
                    // A serialization failure also returns "{}", so the page cannot tell it apart
                    // from having no credentials.
                    return "{}";
                }
            }
        }
        return "{}";
    }
}
