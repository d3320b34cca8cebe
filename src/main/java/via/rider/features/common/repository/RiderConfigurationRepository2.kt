/*
 * Builds a rider configuration request from the credentials, city id and client details held by
 * the injected LegacyNetworking, then sends it. Nothing is returned: the passed listener,
 * errorListener and isPeriodicCall flag go into the request unchanged.
 */
package via.rider.features.common.repository

import via.rider.frontend.network.LegacyNetworking
import via.rider.frontend.request.RiderConfigurationRequest
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class RiderConfigurationRepository2(private val legacyNetworkingDI: LegacyNetworking) {
    fun fetchRiderConfiguration(
        listener: ResponseListener<GetRiderConfigurationResponse>,
        errorListener: ErrorListener,
        isPeriodicCall: Boolean
    ) {
        // Credentials, city and client details are read at call time, so each fetch uses the
        // values current at that moment.
        val riderConfigurationRequest = RiderConfigurationRequest(
            legacyNetworkingDI.credentialsRepository.credentials.get(),
            legacyNetworkingDI.cityRepository.city.cityId,
            legacyNetworkingDI.clientUtil.getClientDetails(),
            listener,
            errorListener,
            isPeriodicCall
        )

        riderConfigurationRequest.send()
    }
}
