/*
 * Serves two calls with one RateRideRequestBody, and getCall picks the endpoint by whether the
 * body's rating is set. Both listeners must be passed, though either may be null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.RateRideRequestBody
import via.rider.frontend.response.RateRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** With a [rating], rates the ride [rideId]; without one, asks for the rider's completed ride that waits for a rating. */
class RateRideRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    rideId: Long?,
    rating: Int?,
    responseListener: ResponseListener<RateRideResponse>?,
    errorListener: ErrorListener?
) : RiderBaseRequest<RateRideResponse, RateRideRequestBody>(
    RateRideRequestBody(whoAmI, cityId, clientInfo, rideId, rating), responseListener, errorListener
) {
    /**
     * For example, rating 5 sends rateRide, while a null rating sends getRideToRate. Any non-null
     * value counts as a rating, zero included. The rideId stays in the body either way.
     */
    override fun getCall(): Call<RateRideResponse> =
        if (requestBody.rating == null) viaApi.getRideToRate(requestBody) else viaApi.rateRide(requestBody)
}
