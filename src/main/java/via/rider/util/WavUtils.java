/*
 * Runs the two-step server update behind the wheelchair-accessible-vehicle switch, chaining an
 * UpdateProfileRequest into a GetAccountRequest through their callbacks. The shared
 * RepositoriesContainer supplies the credentials and the city. The caller's loading callback and
 * toggle view are set busy before the first request and cleared on every way the chain ends.
 * Without credentials the switch is reverted and the rider is sent to login, and no request is
 * made.
 */
package via.rider.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.repository.repository.RepositoriesContainer;
import via.statemachine.utils.ActionCallback;

/**
 * Switches the rider's wheelchair-accessible-vehicle need: saves the profile with the new value,
 * then reloads the account so the concessions shown follow it. The switch is disabled meanwhile;
 * if saving the profile fails the caller reverts it.
 */
public final class WavUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(WavUtils.class);

    /** The screen the switch was used on. */
    public enum Source {
        ACCOUNT
    }

    private WavUtils() {
    }

    /**
     * onProfileUpdated fires before the account refresh starts. onAccountRefreshed fires only when
     * the refresh succeeds, and onError only when the profile update fails. forceRefresh is passed
     * straight to the account request.
     */
    public static void toggleWav(Activity activity, @Nullable View wavToggle, RiderProfile riderProfile,
                                 ActionCallback<Boolean> loadingCallback, boolean newState,
                                 @Nullable ResponseListener<UpdateProfileResponse> onProfileUpdated,
                                 @Nullable ResponseListener<GetAccountResponse> onAccountRefreshed,
                                 @Nullable ErrorListener onError, @Nullable Runnable revert,
                                 Source source, boolean forceRefresh) {
        RepositoriesContainer repositories = RepositoriesContainer.getInstance();
        Optional<WhoAmI> credentials = repositories.getCredentialsRepository().getCredentials();
        // Nothing has been shown as loading yet, so this path only reverts and navigates.
        if (!credentials.isPresent()) {
            logger.warning("toggleWav from " + source + ": no credentials");
            if (revert != null) {
                revert.run();
            }
            AuthNavigationUtils.navigateToLogin(activity);
            return;
        }
        WhoAmI whoAmI = credentials.get();
        long cityId = repositories.getCityRepository().getCity().getCityId();
        ClientInfo clientInfo = new ClientInfoProvider(activity).getClientInfo();

        loadingCallback.call(true);
        setEnabled(wavToggle, false);
        // The caller's profile object is changed in place and sent as it is. On failure this
        // method runs revert but does not set the field back.
        riderProfile.setWavRequired(newState);

        // This listener is attached only to the profile update. It clears the loading state,
        // re-enables the switch, reverts, and then reports the error.
        ErrorListener failure = error -> {
            loadingCallback.call(false);
            setEnabled(wavToggle, true);
            if (revert != null) {
                revert.run();
            }
            if (onError != null) {
                onError.onErrorResponse(error);
            }
        };
        new UpdateProfileRequest(whoAmI, cityId, riderProfile, clientInfo,
                updated -> {
                    if (onProfileUpdated != null) {
                        onProfileUpdated.onResponse(updated);
                    }
                    new GetAccountRequest(whoAmI, cityId, clientInfo, forceRefresh,
                            account -> {
                                loadingCallback.call(false);
                                setEnabled(wavToggle, true);
                                if (onAccountRefreshed != null) {
                                    onAccountRefreshed.onResponse(account);
                                }
                            },
                            refreshError -> {
                                // The profile is already saved at this point, so a failed refresh
                                // neither reverts nor calls onError. It only clears the loading
                                // state.
                                logger.warning("toggleWav from " + source + ": account refresh failed");
                                loadingCallback.call(false);
                                setEnabled(wavToggle, true);
                            }).send();
                },
                failure).send();
    }

    /**
     * A null view is tolerated, because callers may toggle the need without a switch on screen.
     */
    private static void setEnabled(@Nullable View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }
}
