/*
 * Takes a ready-made PrescheduledRideRequestBody from the caller, who fills it in. The body and
 * the optional listeners go to RiderBaseRequest unchanged.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.request.body.PrescheduledRideRequestBody
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks which proposals the server has for a ride booked ahead at the chosen time. */
class ValidatePrescheduledRideRequest(
    body: PrescheduledRideRequestBody,
    responseListener: ResponseListener<ValidatePrescheduledRideResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<ValidatePrescheduledRideResponse, PrescheduledRideRequestBody>(body, responseListener, errorListener) {
    /**
     * Sends the caller's body to validatePrescheduledRide with no changes.
     */
    override fun getCall(): Call<ValidatePrescheduledRideResponse> = viaApi.validatePrescheduledRide(requestBody)
}
