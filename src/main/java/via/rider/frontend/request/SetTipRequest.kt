/*
 * Sends a tip choice in a SetTipRequestBody: the ride id, plus an optional index into the offered
 * tips and an optional custom amount in cents. Both listeners must be passed, though either may be
 * null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.SetTipRequestBody
import via.rider.frontend.response.TippingResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Sends the tip chosen in the in-ride sheet for the ride [rideId]; the answer is the tipping offer with the choice. */
class SetTipRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    rideId: Long?,
    chosenIndex: Int?,
    customCentsAmount: Int?,
    responseListener: ResponseListener<TippingResponse>?,
    errorListener: ErrorListener?
) : RiderBaseRequest<TippingResponse, SetTipRequestBody>(
    SetTipRequestBody(whoAmI, cityId, clientInfo, rideId, chosenIndex, customCentsAmount), responseListener, errorListener
) {
    /**
     * The body is sent as built, and neither choice is checked here.
     */
    override fun getCall(): Call<TippingResponse> = viaApi.setTip(requestBody)
}
