package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** Asks for the multileg (intermodal) proposal of a route, in the rider's locale. */
class MultilegProposalRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whosAsking: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("route_id") @param:JsonProperty("route_id") val routeId: String?,
    @get:JsonProperty("locale") @param:JsonProperty("locale") val locale: String?,
    @get:JsonProperty("is_round_trip_enabled") @param:JsonProperty("is_round_trip_enabled") val isRoundTripEnabled: Boolean
) : BaseRequestBody(whosAsking, cityId, clientInfo)
