package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** The tip the rider chose for a ride: one of the offered options by index, or an amount of their own in cents. */
class SetTipRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whosAsking: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("ride_id") @param:JsonProperty("ride_id") val rideId: Long?,
    @get:JsonProperty("chosen_index") @param:JsonProperty("chosen_index") val chosenIndex: Int?,
    @get:JsonProperty("custom_cents_amount") @param:JsonProperty("custom_cents_amount") val customCentsAmount: Int?
) : BaseRequestBody(whosAsking, cityId, clientInfo)
