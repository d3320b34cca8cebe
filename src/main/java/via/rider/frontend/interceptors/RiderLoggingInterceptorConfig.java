/*
 * Gives the logging interceptor the names whose values are masked, all taken from one shared
 * unmodifiable list.
 */
package via.rider.frontend.interceptors;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.LoggingInterceptorConfig;

/** The rider app's network log: on, with session and payment values masked. */
public class RiderLoggingInterceptorConfig implements LoggingInterceptorConfig {

    /**
     * Unmodifiable, so no caller of either getter can change what is masked for everyone else.
     */
    private static final List<String> VALUES_FOR_HIDE = Collections.unmodifiableList(Arrays.asList(
            "auth_token", "token", "password", "nonce", "card_number", "cvv", "key"));

    /** Names of query parameters whose values never reach the log (also used for web view URLs). */
    public static List<String> getValuesForHide() {
        return VALUES_FOR_HIDE;
    }

    /**
     * Returns the same list instance as getValuesForHide.
     */
    @Override
    public Collection<String> getHiddenValues() {
        return VALUES_FOR_HIDE;
    }
}
