/*
 * Fetches sharing configuration with a ShareConfigurationsRequestBody built only from the rider,
 * city and client details. The constructor hands it and the optional listeners to
 * RiderBaseRequest, and getCall sends it to getShareConfigurations.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.ShareConfigurationsRequestBody
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches the city's sharing configuration. */
class ShareConfigurationsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<GetShareConfigurationsResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetShareConfigurationsResponse, ShareConfigurationsRequestBody>(
    ShareConfigurationsRequestBody(whoAmI, cityId, clientInfo), responseListener, errorListener
) {
    override fun getCall(): Call<GetShareConfigurationsResponse> = viaApi.getShareConfigurations(requestBody)
}
