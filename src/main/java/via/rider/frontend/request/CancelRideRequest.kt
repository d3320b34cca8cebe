/*
 * Wraps the cancel-ride call: the constructor builds a CancelRideRequestBody from identity, city,
 * client details, rideId and rideSupplier, and getCall hands it to viaApi.cancelRide. The
 * constructor takes rideId before clientInfo, while the body puts clientInfo first, so keep the
 * two orders matched when editing. @JvmOverloads lets Java callers drop the listeners.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.request.body.CancelRideRequestBody
import via.rider.frontend.response.CancelRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Cancels the rider's booked ride [rideId] (run by [rideSupplier]). */
class CancelRideRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    rideId: Long?,
    clientInfo: ClientInfo?,
    rideSupplier: RideSupplier?,
    responseListener: ResponseListener<CancelRideResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<CancelRideResponse, CancelRideRequestBody>(
    CancelRideRequestBody(whoAmI, cityId, clientInfo, rideId, rideSupplier), responseListener, errorListener
) {
    override fun getCall(): Call<CancelRideResponse> = viaApi.cancelRide(requestBody)
}
