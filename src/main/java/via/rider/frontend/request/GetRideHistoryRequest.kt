/*
 * Wraps the ride-history fetch. It needs only the shared fields, so the body is a BaseRequestBody
 * of identity, city and client details, which getCall sends through viaApi.getRideHistory. The
 * response listener parameter is named listener here, which matters for Kotlin named arguments.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.response.RideHistoryResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks the server for the rider's past rides. */
class GetRideHistoryRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    listener: ResponseListener<RideHistoryResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<RideHistoryResponse, BaseRequestBody>(BaseRequestBody(whoAmI, cityId, clientInfo), listener, errorListener) {
    override fun getCall(): Call<RideHistoryResponse> = viaApi.getRideHistory(requestBody)
}
