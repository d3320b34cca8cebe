package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.rider.PlusOneType

/**
 * A ride booked ahead: from an origin to a destination for a number of passengers (with their
 * types), starting at [startTs] and, for a recurring series, repeating until [recurringEndTs]
 * (epoch seconds), with the travel reason chosen. Booking also names the validated proposal.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class PrescheduledRideRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whosAsking: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("origin") @param:JsonProperty("origin") val origin: LatLng?,
    @get:JsonProperty("destination") @param:JsonProperty("destination") val destination: LatLng?,
    @get:JsonProperty("passengers_count") @param:JsonProperty("passengers_count") val passengersCount: Int,
    @get:JsonProperty("start_ts") @param:JsonProperty("start_ts") val startTs: Long?,
    @get:JsonProperty("recurring_end_ts") @param:JsonProperty("recurring_end_ts") val recurringEndTs: Long?,
    @get:JsonProperty("plus_one_types") @param:JsonProperty("plus_one_types") val plusOneTypes: List<PlusOneType>? = null,
    @get:JsonProperty("travel_reason") @param:JsonProperty("travel_reason") val travelReason: String? = null,
    @get:JsonProperty("proposal_id") @param:JsonProperty("proposal_id") val proposalId: Long? = null
) : BaseRequestBody(whosAsking, cityId, clientInfo)
