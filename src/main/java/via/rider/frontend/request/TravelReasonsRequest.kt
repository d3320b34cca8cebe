/*
 * Takes a ready-made BaseRequestBody from the caller, who fills in the rider, city and client
 * details. The body and the optional listeners go to RiderBaseRequest unchanged.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks for the trip reasons the rider's city offers. */
class TravelReasonsRequest(
    body: BaseRequestBody,
    responseListener: ResponseListener<TravelReasonResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<TravelReasonResponse, BaseRequestBody>(
    body, responseListener, errorListener
) {
    /**
     * Sends the caller's body to getTravelReasons as it is.
     */
    override fun getCall(): Call<TravelReasonResponse> =
        viaApi.getTravelReasons(requestBody)
}
