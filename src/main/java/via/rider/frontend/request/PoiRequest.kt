/*
 * Unlike most requests here, takes a ready-made PoiRequestBody from the caller, so the caller
 * decides which points are asked for. The body and the optional listeners go to RiderBaseRequest
 * unchanged.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.PoiRequestBody
import via.rider.frontend.response.GetPoiResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches the points of interest that the body asks for. */
class PoiRequest(
    body: PoiRequestBody,
    responseListener: ResponseListener<GetPoiResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetPoiResponse, PoiRequestBody>(
    body, responseListener, errorListener
) {
    /**
     * Sends the caller's body to getPois without changing it.
     */
    override fun getCall(): Call<GetPoiResponse> = viaApi.getPois(requestBody)
}
