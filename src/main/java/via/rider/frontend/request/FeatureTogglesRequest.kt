/*
 * Wraps the feature-toggles fetch: supportedPaymentMethods goes with identity, city and client
 * details into a FeatureTogglesRequestBody, and getCall sends it through viaApi.getFeatureToggles.
 * The list may be null and is passed on as given, with no check here. Java callers must pass every
 * argument.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.FeatureTogglesRequestBody
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches the city's feature toggles. */
class FeatureTogglesRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    supportedPaymentMethods: List<String>?,
    responseListener: ResponseListener<FeatureTogglesResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<FeatureTogglesResponse, FeatureTogglesRequestBody>(
    FeatureTogglesRequestBody(whoAmI, cityId, clientInfo, supportedPaymentMethods), responseListener, errorListener
) {
    override fun getCall(): Call<FeatureTogglesResponse> = viaApi.getFeatureToggles(requestBody)
}
