/*
 * NetworkModule.start adds it after the builder's interceptors; it logs one line before the call
 * and one after, both with the masked URL, and passes the request and response on unchanged.
 */
package via.rider.infra.frontend;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import via.rider.infra.logging.ViaLogger;

/** Logs each call's method, URL (hidden query values masked), status and duration. */
final class NetworkLoggingInterceptor implements Interceptor {

    private static final ViaLogger LOG = ViaLogger.getLogger(NetworkLoggingInterceptor.class);

    private final LoggingInterceptorConfig config;

    NetworkLoggingInterceptor(LoggingInterceptorConfig config) {
        this.config = config;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String url = mask(request.url());
        // The duration is the nanoTime difference under integer division by 1_000_000, e.g.
        // 2_750_000 ns logs as 2 ms.
        long start = System.nanoTime();
        LOG.debug("--> " + request.method() + " " + url);
        try {
            Response response = chain.proceed(request);
            LOG.debug("<-- " + response.code() + " " + url + " (" + (System.nanoTime() - start) / 1_000_000 + " ms)");
            return response;
        } catch (IOException e) {
            LOG.debug("<-- FAILED " + url + ": " + e);
            // Rethrown so the call still fails for the caller and the retry logic.
            throw e;
        }
    }

    private String mask(HttpUrl url) {
        HttpUrl.Builder b = url.newBuilder();
        for (String name : config.getHiddenValues()) {
            // Only parameters present in the URL are replaced, so masking never adds one;
            // setQueryParameter replaces every value of that name.
            if (url.queryParameter(name) != null) {
                b.setQueryParameter(name, "***");
            }
        }
        return b.build().toString();
    }
}
