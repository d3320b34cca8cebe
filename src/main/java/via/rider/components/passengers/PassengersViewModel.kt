/*
 * Requests the passenger and item types for the signed-in rider's city. Each call reads the
 * credentials, city and client info through freshly created repository and provider objects, then
 * passes them with the caller's listeners to PlusOneTypesManager. If any of the three is missing,
 * no request is made and the caller's error listener is told instead.
 */
package via.rider.components.passengers

import android.content.Context
import androidx.lifecycle.ViewModel
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.managers.PlusOneTypesManager
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ClientInfoProvider

class PassengersViewModel : ViewModel() {

    private val clientInfo: ClientInfo?
        get() = ClientInfoProvider(ViaRiderApplication.getInstance()).clientInfo

    /**
     * Returns the stored credentials, or null when none are saved.
     */
    private val currentUser: WhoAmI?
        get() {
            val credentials =
                CredentialsRepository(ViaRiderApplication.getInstance()).getCredentials()
            if (!credentials.isPresent()) {
                return null
            }
            return credentials.get()
        }

    fun loadPlusOneTypes(
        context: Context, progressCallback: ActionCallback<Boolean>,
        responseListener: ResponseListener<GetPassengersTypesResponse>,
        errorListener: ErrorListener
    ) {
        val user = currentUser
        val city = CityRepository(ViaRiderApplication.getInstance()).getCity()
        val clientInfo = this.clientInfo

        // All three values are required; otherwise the error listener is called synchronously with
        // null, so it must accept a null error, and the progress callback is never invoked on that
        // path.
        if (user != null && city != null && clientInfo != null) {
            PlusOneTypesManager.getInstance().requestPassengersTypes(
                context, responseListener, errorListener,
                progressCallback, user, city.cityId, clientInfo
            )
        } else {
            logger.error("Missing info for calling the loadPlusOneTypes API")
            errorListener.onErrorResponse(null)
        }
    }

    companion object {
        private val logger: ViaLogger =
            ViaLogger.getLogger(PassengersViewModel::class.java)
    }
}
