package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.infra.frontend.response.BaseResponse

/** The account after a ride-credit purchase, with its new balance, and a message for the rider. */
@JsonIgnoreProperties(ignoreUnknown = true)
class MakePurchaseResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("rider_account") @param:JsonProperty("rider_account") val account: RiderAccount?,
    @get:JsonProperty("message") @param:JsonProperty("message") val message: String?
) : BaseResponse(uuid)
