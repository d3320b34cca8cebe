package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.infra.frontend.response.BaseResponse

/** The rider is logged in: the identity (a fresh token) to store. */
class LoginResponse @JsonCreator constructor(
    @JsonProperty("uuid") uuid: String?,
    @get:JsonProperty("who_am_i") @param:JsonProperty("who_am_i") val whoAmI: WhoAmI
) : BaseResponse(uuid)
