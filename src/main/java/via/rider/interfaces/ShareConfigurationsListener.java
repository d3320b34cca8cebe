/*
 * A two-outcome callback for a share-configurations fetch; both arguments are non-null, so a
 * failure always carries its throwable.
 */
package via.rider.interfaces;

import androidx.annotation.NonNull;

import via.rider.frontend.response.GetShareConfigurationsResponse;

/**
 * Answer of a share-configurations fetch: the configurations, or why they could not be had.
 */
public interface ShareConfigurationsListener {

    void onSuccess(@NonNull GetShareConfigurationsResponse response);

    void onFailure(@NonNull Throwable throwable);
}
