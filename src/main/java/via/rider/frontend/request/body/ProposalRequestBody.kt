package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.rider.PlusOneType

/**
 * Asks for the proposals from an origin to a destination for a number of passengers (with the
 * passenger and item types chosen, if any) and the rider's A/B test values.
 */
class ProposalRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whosAsking: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("origin") @param:JsonProperty("origin") val origin: LatLng?,
    @get:JsonProperty("destination") @param:JsonProperty("destination") val destination: LatLng?,
    @get:JsonProperty("passengers_count") @param:JsonProperty("passengers_count") val passengersCount: Int,
    @get:JsonProperty("plus_one_types") @param:JsonProperty("plus_one_types") val plusOneTypes: List<PlusOneType>? = null,
    @get:JsonProperty("ab_test_values") @param:JsonProperty("ab_test_values") val abTestValues: Map<String, String>? = null
) : BaseRequestBody(whosAsking, cityId, clientInfo)
