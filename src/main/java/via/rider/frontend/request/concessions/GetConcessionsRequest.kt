/*
 * Wraps a concessions lookup as a request. The constructor builds a ConcessionsRiderRequestBody
 * from the caller's arguments and passes it, with the optional listeners, to RiderBaseRequest.
 * getCall then turns that stored body into a Retrofit Call.
 */
package via.rider.frontend.request.concessions

import retrofit2.Call

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.body.concessions.ConcessionsRiderRequestBody
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Both listeners default to null, so a caller may build the request without them.
 */
class GetConcessionsRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        riderId: Long?,
        listener: ResponseListener<GetConcessionsResponse>? = null,
        errorListener: ErrorListener? = null) :
        RiderBaseRequest<GetConcessionsResponse, ConcessionsRiderRequestBody>(ConcessionsRiderRequestBody(whoAmI, cityId, clientInfo, riderId), listener, errorListener) {
    override fun getCall(): Call<GetConcessionsResponse> {
        // viaApi and requestBody come from RiderBaseRequest, and requestBody is the body made in
        // the constructor.
        return viaApi.getConcessions(requestBody)
    }
}
