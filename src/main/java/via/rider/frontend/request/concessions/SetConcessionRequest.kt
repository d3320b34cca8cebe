/*
 * Builds a request that sets a rider's concession. riderId, count, isEnabled and items go into a
 * SetConcessionRequestBody together with the identity fields, and getCall sends that body through
 * viaApi.setConcession.
 */
package via.rider.frontend.request.concessions

import retrofit2.Call

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.body.concessions.SetConcessionRequestBody
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * count and isEnabled are non-null and have no defaults, so every caller must supply them. riderId
 * and items may be null and are passed on unchanged.
 */
class SetConcessionRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        riderId: Long?,
        count: Int,
        isEnabled: Boolean,
        items: ArrayList<Map<String, String>>?,
        listener: ResponseListener<SetConcessionResponse>? = null,
        errorListener: ErrorListener? = null) :
        RiderBaseRequest<SetConcessionResponse, SetConcessionRequestBody>(SetConcessionRequestBody(whoAmI, cityId, clientInfo, riderId, count, isEnabled, items), listener, errorListener) {
    override fun getCall(): Call<SetConcessionResponse> {
        // Only creates the Retrofit Call from the stored body; running the call is a separate
        // step.
        return viaApi.setConcession(requestBody)
    }
}
