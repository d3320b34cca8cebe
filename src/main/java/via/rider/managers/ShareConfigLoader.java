/*
 * Fetches share configurations for the activity's city, using a static per-city map that all
 * loaders share and that is guarded by the class lock. fetch returns a cached answer when allowed;
 * otherwise both entry points go through request, which caches every success and, on failure, may
 * answer from the cache. A null city id is a valid HashMap key, so it is cached like any other.
 */
package via.rider.managers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import via.rider.activities.BaseViaRiderActivity;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.ShareConfigurationsCallback;

/**
 * Loads the city's sharing configuration (share messages and options). Answers are kept per city
 * for the process, so a later load that does not force a refresh is answered at once.
 */
public class ShareConfigLoader {

    private static final ViaLogger logger = ViaLogger.getLogger(ShareConfigLoader.class);

    /**
     * Static, so every loader shares it for the life of the process; entries are replaced, never
     * removed.
     */
    private static final Map<Long, GetShareConfigurationsResponse> cache = new HashMap<>();

    /**
     * Answers from the cache unless {@code forceRefresh} or nothing is cached; else asks the server
     * and caches its answer. The callback may be null to only warm the cache.
     */
    public void fetch(@NonNull BaseViaRiderActivity activity, @Nullable WhoAmI whoAmI, boolean forceRefresh,
                      @Nullable ShareConfigurationsCallback callback) {
        Long cityId = activity.getCityId2();
        GetShareConfigurationsResponse cached = getCached(cityId);
        // For example, with city 5 cached and forceRefresh false, the callback gets the cached
        // answer synchronously and no request is sent.
        if (!forceRefresh && cached != null) {
            if (callback != null) {
                callback.onShareConfigurationsLoaded(cached);
            }
            return;
        }
        // Passes false, so a failure here reports an error even when a cached answer exists, which
        // is possible only with forceRefresh.
        request(activity, whoAmI, cityId, callback, false);
    }

    /** Asks the server; when that fails, answers with the cached configuration if there is one. */
    public void fetchWithFallback(@NonNull BaseViaRiderActivity activity, @Nullable WhoAmI whoAmI, boolean forceRefresh,
                                  @Nullable ShareConfigurationsCallback callback) {
        // Always asks the server first; the cache is used only when that request fails.
        request(activity, whoAmI, activity.getCityId2(), callback, true);
    }

    private void request(BaseViaRiderActivity activity, @Nullable WhoAmI whoAmI, @Nullable Long cityId,
                         @Nullable ShareConfigurationsCallback callback, boolean fallBackToCache) {
        new ShareConfigurationsRequest(whoAmI, cityId, activity.getClientInfo(), response -> {
            // Cached before the callback, so a fetch started from inside the callback already
            // finds it.
            putCached(cityId, response);
            if (callback != null) {
                callback.onShareConfigurationsLoaded(response);
            }
        }, error -> {
            logger.warning("share configurations failed: " + error.getMessage());
            // Without fallBackToCache the cache is not read, so cached stays null and the error is
            // reported.
            GetShareConfigurationsResponse cached = fallBackToCache ? getCached(cityId) : null;
            if (callback == null) {
                return;
            }
            if (cached != null) {
                callback.onShareConfigurationsLoaded(cached);
            } else {
                callback.onShareConfigurationsError(error);
            }
        }).send();
    }

    @Nullable
    private static synchronized GetShareConfigurationsResponse getCached(@Nullable Long cityId) {
        return cache.get(cityId);
    }

    private static synchronized void putCached(@Nullable Long cityId, GetShareConfigurationsResponse response) {
        cache.put(cityId, response);
    }
}
