package via.rider.components.pubtrans.linedetails;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Optional;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.infra.ViaInfra;
import via.rider.repository.CredentialsRepository;
import via.rider.util.ClientInfoProvider;

/**
 * Base of the public-transport view models: the rider's credentials and client info that their
 * requests carry, and the progress state that their views observe.
 */
public abstract class PublicTransportBaseViewModel extends ViewModel {

    private final MutableLiveData<Boolean> progress = new MutableLiveData<>();

    /** Whether a periodic refresh is running; subclasses may keep their own. */
    public MutableLiveData<Boolean> getProgressLiveData() {
        return progress;
    }

    /** Whether a request is loading; subclasses may keep their own. */
    public MutableLiveData<Boolean> getLoadingState() {
        return progress;
    }

    /** The logged-in rider, or null when nobody is logged in. */
    @Nullable
    protected WhoAmI getWhoAmI() {
        Optional<WhoAmI> credentials = new CredentialsRepository(ViaInfra.getContext()).getCredentials();
        return credentials.isPresent() ? credentials.get() : null;
    }

    @Nullable
    protected ClientInfo getClientInfo() {
        return new ClientInfoProvider(ViaInfra.getContext()).getClientInfo();
    }
}
