/*
 * Wraps one heartbeat call: location, proposalId and the isForeground and isRetry flags go with
 * identity, city and client details into a HeartBeatRequestBody, and getCall sends it through
 * viaApi.heartBeat. location and proposalId may be null, while both flags must always be given.
 * The body is built once, in the constructor, so a new heartbeat with fresh values needs a new
 * instance.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.body.HeartBeatRequestBody
import via.rider.frontend.response.HeartBeatResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** One heartbeat of the rider; the answer tells the current ride and the pending one's status. */
class HeartBeatRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    location: LatLng?,
    proposalId: Long?,
    isForeground: Boolean,
    isRetry: Boolean,
    responseListener: ResponseListener<HeartBeatResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<HeartBeatResponse, HeartBeatRequestBody>(
    HeartBeatRequestBody(whoAmI, cityId, clientInfo, location, proposalId, isForeground, isRetry),
    responseListener, errorListener
) {
    override fun getCall(): Call<HeartBeatResponse> = viaApi.heartBeat(requestBody)
}
