/*
 * Asks for the bookable times of a ride booked ahead. It builds the same
 * GetPrescheduledTimeslotsReq as PrescheduledTimeslotsMethodsRequest, with ClientDetails.of
 * converting the client info, but puts the caller's timeslotMethod in the last slot. A null method
 * leaves that slot empty, just as the methods request does.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.body.GetPrescheduledTimeslotsReq
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks for the times a ride from [origin] to [destination] may be booked ahead, by one timeslot method (or the city's default). */
class PrescheduledTimeslotsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    origin: LatLng?,
    destination: LatLng?,
    timeslotMethod: String?,
    responseListener: ResponseListener<PrescheduledTimeslotsResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<PrescheduledTimeslotsResponse, GetPrescheduledTimeslotsReq>(
    GetPrescheduledTimeslotsReq(whoAmI, cityId, ClientDetails.of(clientInfo), origin, destination, timeslotMethod),
    responseListener, errorListener
) {
    /**
     * Differs from the methods request only in this endpoint and in the method it fills in.
     */
    override fun getCall(): Call<PrescheduledTimeslotsResponse> = viaApi.getPrescheduledTimeslots(requestBody)
}
