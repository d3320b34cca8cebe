/*
 * Sends consent statuses keyed by consent name, using a nested Body that adds the map to the base
 * rider, city and client details. Jackson writes the map as "rider_consent" through the getter
 * annotation. The response listener parameter is named listener here, not responseListener, which
 * matters to Kotlin callers who use named arguments.
 */
package via.rider.frontend.request

import com.fasterxml.jackson.annotation.JsonProperty
import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.response.UpdateRiderConsentResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Keeps the rider's consent (consent key to status) with the account; the server answers the consent it keeps. */
class UpdateRiderConsentRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    riderConsent: Map<String, RiderConsentStatus>,
    listener: ResponseListener<UpdateRiderConsentResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<UpdateRiderConsentResponse, UpdateRiderConsentRequest.Body>(Body(whoAmI, cityId, clientInfo, riderConsent), listener, errorListener) {

    /**
     * The map is non-nullable, and an empty map is passed on as it is.
     */
    class Body(whoAmI: WhoAmI?, cityId: Long?, clientInfo: ClientInfo?,
               @get:JsonProperty("rider_consent") val riderConsent: Map<String, RiderConsentStatus>) : BaseRequestBody(whoAmI, cityId, clientInfo)

    override fun getCall(): Call<UpdateRiderConsentResponse> = viaApi.updateRiderConsent(requestBody)
}
