/*
 * Fetches the city's rider configuration with a RiderConfigurationRequestBody that also records
 * whether this is a periodic call. isPeriodicCall defaults to false, so a one-off fetch need not
 * name it. The body and the optional listeners go to RiderBaseRequest.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.RiderConfigurationRequestBody
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches the rider configuration of the city (menu, links, consents, sign-up and login settings). */
class RiderConfigurationRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<GetRiderConfigurationResponse>? = null,
    errorListener: ErrorListener? = null,
    isPeriodicCall: Boolean = false
) : RiderBaseRequest<GetRiderConfigurationResponse, RiderConfigurationRequestBody>(
    RiderConfigurationRequestBody(whoAmI, cityId, clientInfo, isPeriodicCall), responseListener, errorListener
) {
    override fun getCall(): Call<GetRiderConfigurationResponse> = viaApi.getRiderConfiguration(requestBody)
}
