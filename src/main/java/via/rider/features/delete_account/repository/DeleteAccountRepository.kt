/*
 * Builds a delete-account request from the stored credentials, the current city id and the client
 * details, then calls send on it; results reach the caller only through the listeners it passes
 * in.
 */
package via.rider.features.delete_account.repository

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.network.LegacyNetworking
import via.rider.frontend.request.account.DeleteAccountRequest
import via.rider.frontend.response.account.DeleteAccountResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class DeleteAccountRepository(private val legacyNetworkingDI: LegacyNetworking) {

    fun deleteAccount(listener: ResponseListener<DeleteAccountResponse>, errorListener: ErrorListener) {
        DeleteAccountRequest(
            legacyNetworkingDI.credentialsRepository.credentials.get() as WhoAmI,
            legacyNetworkingDI.getCityRepository().city.cityId,
            legacyNetworkingDI.clientUtil.getClientDetails(),
            listener,
            errorListener
        ).send()
    }
}
