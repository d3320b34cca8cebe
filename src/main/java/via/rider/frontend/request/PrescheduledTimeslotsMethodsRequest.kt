/*
 * Asks which timeslot methods fit a ride by sending a GetPrescheduledTimeslotsReq. The body holds
 * the rider and city, the client details converted through ClientDetails.of, the origin and the
 * destination, and its method slot is left null. PrescheduledTimeslotsRequest uses the same body
 * type but fills that slot. The key class below is an empty marker type with no state.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.body.GetPrescheduledTimeslotsReq
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks which timeslot methods (ways of offering booking times) apply to a ride from [origin] to [destination]. */
class PrescheduledTimeslotsMethodsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    origin: LatLng?,
    destination: LatLng?,
    responseListener: ResponseListener<PrescheduledTimeslotsMethodsResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<PrescheduledTimeslotsMethodsResponse, GetPrescheduledTimeslotsReq>(
    GetPrescheduledTimeslotsReq(whoAmI, cityId, ClientDetails.of(clientInfo), origin, destination, null),
    responseListener, errorListener
) {
    /**
     * Calls getPrescheduledTimeslotsMethods rather than getPrescheduledTimeslots, even though the
     * body type is the same.
     */
    override fun getCall(): Call<PrescheduledTimeslotsMethodsResponse> =
        viaApi.getPrescheduledTimeslotsMethods(requestBody)
}

/** The key a methods request in flight is kept under among the proposal flow's requests. */
class PrescheduledTimeslotsMethodsRequestKey
