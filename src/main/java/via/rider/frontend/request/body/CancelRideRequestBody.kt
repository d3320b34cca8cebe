package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.ride.RideSupplier

/** Cancels a booked ride of the rider. */
class CancelRideRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whosAsking: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("ride_id") @param:JsonProperty("ride_id") val rideId: Long?,
    @get:JsonProperty("ride_supplier") @param:JsonProperty("ride_supplier") val rideSupplier: RideSupplier?
) : BaseRequestBody(whosAsking, cityId, clientInfo)
