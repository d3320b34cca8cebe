/*
 * Keeps two session answers: the account in a MutableLiveData that screens can observe, and the
 * rider configuration in a volatile field. Every account write goes through saveAccountResponse,
 * from requestAccount, setRiderAccount or clear. That method also pushes the answer's personas to
 * ProfileUtils and chooses setValue or postValue by thread. requestAccount builds its request from
 * the credentials and city repositories and reports null on any failure.
 */
package via.rider.managers;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.ClientInfoProvider;
import via.rider.util.ProfileUtils;

/**
 * The answers the screens share for the session: the rider's account (observable) and the rider
 * configuration, as last received. Reached as {@code RepositoriesContainer.getResponseManager()}.
 */
public class ResponseManager {

    private final MutableLiveData<GetAccountResponse> account = new MutableLiveData<>();
    @Nullable
    private volatile GetRiderConfigurationResponse riderConfiguration;

    /** The account as last received; null before the first one. */
    @Nullable
    public GetAccountResponse getAccountResponse() {
        // After a postValue from a background thread, this still returns the older value until the
        // main thread applies the post.
        return account.getValue();
    }

    /** Keeps the account and tells its observers (on the main thread). */
    public void saveAccountResponse(@Nullable GetAccountResponse response) {
        // Personas are forwarded only when present, so an answer without them leaves the chosen
        // personas as they were.
        if (response != null && response.getPersonas() != null) {
            ProfileUtils.setChosenPersonas(response.getPersonas());
        }
        // setValue applies at once on the main thread; postValue hands the value over to it, and
        // after several quick posts, observers may see only the last.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            account.setValue(response);
        } else {
            account.postValue(response);
        }
    }

    /** Replaces the rider account of the kept account answer; nothing happens before there is one. */
    public void setRiderAccount(@Nullable RiderAccount riderAccount) {
        GetAccountResponse response = getAccountResponse();
        if (response != null) {
            // The kept object is changed in place and saved again, so observers are notified with
            // the same instance carrying the new rider account.
            response.setRiderAccount(riderAccount);
            saveAccountResponse(response);
        }
    }

    public void observeAccount(@NonNull LifecycleOwner owner, @NonNull Observer<GetAccountResponse> observer) {
        account.observe(owner, observer);
    }

    /**
     * Fetches the account with the stored credentials, keeps it and hands it to the callback; the
     * callback gets null when there are no credentials or the server refuses.
     */
    public void requestAccount(@NonNull Context context, @NonNull ActionCallback<GetAccountResponse> callback) {
        RepositoriesContainer repositories = RepositoriesContainer.getInstance();
        WhoAmI whoAmI = repositories.getCredentialsRepository().getCredentials().orElse(null);
        if (whoAmI == null) {
            callback.call(null);
            return;
        }
        // The city repository's getCity() result is used without a null check, so a city must
        // already be set when this runs.
        new GetAccountRequest(whoAmI, repositories.getCityRepository().getCity().getCityId(),
                new ClientInfoProvider(context).getClientDetails(), true,
                response -> {
                    saveAccountResponse(response);
                    callback.call(response);
                },
                error -> callback.call(null)).send();
    }

    /** Replaces the rider's known profiles (personas) with the ones a choice answered: the chosen one (listed first) is current. */
    public void setPersonas(@Nullable List<PersonaInfo> personas) {
        if (personas != null) ProfileUtils.setChosenPersonas(personas);
    }

    @Nullable
    public GetRiderConfigurationResponse getRiderConfiguration() {
        return riderConfiguration;
    }

    public void saveRiderConfiguration(@Nullable GetRiderConfigurationResponse response) {
        riderConfiguration = response;
    }

    /** The name of the ride pass: the one the rider holds, else the first on sale; null when there is none. */
    @Nullable
    public String getViaPassName() {
        GetAccountResponse response = getAccountResponse();
        if (response == null) return null;
        // An active subscription's title wins; a rider who holds one gets its title even when
        // options are on sale.
        if (response.getRiderAccount() != null && response.getRiderAccount().getActiveSubscription() != null) {
            return response.getRiderAccount().getActiveSubscription().getTitle();
        }
        List<SubscriptionPurchaseOption> onSale = response.getSubscriptionPurchaseOptions();
        // Otherwise the first option's explanation text is used rather than a title; an empty or
        // missing list gives null.
        return onSale != null && !onSale.isEmpty() ? onSale.get(0).getOptionExplanation() : null;
    }

    /** Forgets the session's answers (on logout). */
    public void clear() {
        // Going through saveAccountResponse notifies account observers with null.
        saveAccountResponse(null);
        riderConfiguration = null;
    }
}
