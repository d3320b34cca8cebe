package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.infra.frontend.response.BaseResponse

/** The account after auto refill was turned on or off, and a message for the rider. */
@JsonIgnoreProperties(ignoreUnknown = true)
class SetAutoRefillResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("rider_account") @param:JsonProperty("rider_account") val riderAccount: RiderAccount?,
    @get:JsonProperty("message") @param:JsonProperty("message") val message: String?
) : BaseResponse(uuid)
