/*
 * Takes a ready-made PublicTransportTimetableRequestBody from the caller, so what is asked for is
 * set there. The body and the optional listeners go unchanged to RiderBaseRequest.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.request.body.PublicTransportTimetableRequestBody
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches a station's departures. */
class PublicTransportTimetableRequest(
    body: PublicTransportTimetableRequestBody,
    responseListener: ResponseListener<PublicTransportTimetableResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<PublicTransportTimetableResponse, PublicTransportTimetableRequestBody>(
    body, responseListener, errorListener
) {
    /**
     * Sends the caller's body to getPublicTransportTimetable with no changes.
     */
    override fun getCall(): Call<PublicTransportTimetableResponse> = viaApi.getPublicTransportTimetable(requestBody)
}
