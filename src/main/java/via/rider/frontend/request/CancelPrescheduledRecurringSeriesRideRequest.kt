/*
 * Wraps the cancel-series call: the caller supplies the finished body, which getCall passes as is
 * to viaApi.cancelPrescheduledRecurringSeries. Nothing is added to or checked in the body here.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.request.body.CancelPrescheduledRecurringSeriesRideRequestBody
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Cancels a prescheduled recurring series of rides. */
class CancelPrescheduledRecurringSeriesRideRequest(
    body: CancelPrescheduledRecurringSeriesRideRequestBody,
    responseListener: ResponseListener<CancelPrescheduledRecurringSeriesRideResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<CancelPrescheduledRecurringSeriesRideResponse, CancelPrescheduledRecurringSeriesRideRequestBody>(
    body, responseListener, errorListener
) {
    override fun getCall(): Call<CancelPrescheduledRecurringSeriesRideResponse> =
        viaApi.cancelPrescheduledRecurringSeries(requestBody)
}
