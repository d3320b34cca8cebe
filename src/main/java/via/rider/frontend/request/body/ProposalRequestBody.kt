package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng

/** Asks for the proposals from an origin to a destination for a number of passengers. */
class ProposalRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whosAsking: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("origin") @param:JsonProperty("origin") val origin: LatLng?,
    @get:JsonProperty("destination") @param:JsonProperty("destination") val destination: LatLng?,
    @get:JsonProperty("passengers_count") @param:JsonProperty("passengers_count") val passengersCount: Int
) : BaseRequestBody(whosAsking, cityId, clientInfo)
