package via.rider.components.pubtrans.linedetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.infra.ViaInfra
import via.rider.repository.CredentialsRepository
import via.rider.util.ClientInfoProvider

/**
 * Base of the public-transport view models: the rider's credentials and client info that their
 * requests carry, and the progress state that their views observe.
 */
abstract class PublicTransportBaseViewModel : ViewModel() {

    private val progress: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /** Whether a periodic refresh is running; subclasses may keep their own. */
    open fun getProgressLiveData(): MutableLiveData<Boolean> = progress

    /** Whether a request is loading; subclasses may keep their own. */
    open fun getLoadingState(): MutableLiveData<Boolean> = progress

    /** The logged-in rider, or null when nobody is logged in. */
    protected fun getWhoAmI(): WhoAmI? {
        val credentials = CredentialsRepository(ViaInfra.getContext()).credentials
        return if (credentials.isPresent) credentials.get() else null
    }

    protected fun getClientInfo(): ClientInfo? = ClientInfoProvider(ViaInfra.getContext()).clientInfo
}
