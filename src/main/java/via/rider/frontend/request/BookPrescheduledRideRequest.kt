/*
 * Wraps the booking call for rides booked ahead. The caller builds the whole
 * PrescheduledRideRequestBody, and getCall passes it unchanged to viaApi.bookPrescheduledRide.
 * Unlike the requests built from separate fields, this one adds nothing to the body and fills no
 * identity, city or client fields itself.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.request.body.PrescheduledRideRequestBody
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Books the validated proposal of a ride (or recurring series of rides) booked ahead. */
class BookPrescheduledRideRequest(
    body: PrescheduledRideRequestBody,
    responseListener: ResponseListener<PrescheduledRecurringRideResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<PrescheduledRecurringRideResponse, PrescheduledRideRequestBody>(body, responseListener, errorListener) {
    override fun getCall(): Call<PrescheduledRecurringRideResponse> = viaApi.bookPrescheduledRide(requestBody)
}
