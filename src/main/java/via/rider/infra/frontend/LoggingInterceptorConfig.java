/*
 * Read once by NetworkModule.start: a disabled config adds no logging interceptor, and
 * NetworkLoggingInterceptor masks the hidden names in each logged URL.
 */
package via.rider.infra.frontend;

import java.util.Collection;
import java.util.Collections;

/** What the network log writes: whether it logs at all and which query/body values it masks. */
public interface LoggingInterceptorConfig {

    default boolean isEnabled() {
        return true;
    }

    /** Names of query parameters whose values are replaced by "***" in the log. */
    default Collection<String> getHiddenValues() {
        return Collections.emptyList();
    }
}
