/*
 * Hands the listener a share configuration, either straight from the share configuration
 * repository or from a server request. A fresh server answer is saved in that repository before
 * the listener hears of it, so a later call with allowCached can reuse it. Success reaches the
 * listener through onSuccess, from the kept answer or the response; a failed request reaches it
 * through onFailure.
 */
package via.rider.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.interfaces.ShareConfigurationsListener;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.ClientInfoProvider;

/**
 * Fetches the city's share configuration (share texts, in-ride sharing and follow-us options) and
 * keeps the answer in the share configuration repository. With allowCached a kept answer is
 * handed over without asking the server again.
 */
public class ShareConfigurationsManager {

    public void fetchShareConfigurations(@NonNull Context context, @Nullable WhoAmI whoAmI, boolean allowCached,
                                         @NonNull ShareConfigurationsListener listener) {
        RepositoriesContainer container = RepositoriesContainer.getInstance();
        // Without allowCached, or when nothing is kept yet, the method falls through to the server
        // request; a kept answer returns early, so no request is sent.
        if (allowCached) {
            GetShareConfigurationsResponse cached = container.getShareConfigurationRepository().getSharingResponse();
            if (cached != null) {
                listener.onSuccess(cached);
                return;
            }
        }
        new ShareConfigurationsRequest(
                whoAmI,
                container.getCityRepository().getCity().getCityId(),
                new ClientInfoProvider(context).getClientDetails(),
                response -> {
                    // Saving before notifying means a listener that reads the repository inside
                    // onSuccess already finds this response there.
                    container.getShareConfigurationRepository().save(response);
                    listener.onSuccess(response);
                },
                listener::onFailure
        ).send();
    }
}
