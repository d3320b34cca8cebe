package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** A ride's rating (1 to 5 stars); without a ride id and rating, the ask for the ride to rate. */
class RateRideRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whosAsking: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("ride_id") @param:JsonProperty("ride_id") val rideId: Long?,
    @get:JsonProperty("rating") @param:JsonProperty("rating") val rating: Int?
) : BaseRequestBody(whosAsking, cityId, clientInfo)
