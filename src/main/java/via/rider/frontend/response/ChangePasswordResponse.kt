package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.infra.frontend.response.BaseResponse

/**
 * The password was changed: the server ends the old session and hands a new identity (new token)
 * to use from now on, and a message to show the rider.
 */
data class ChangePasswordResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("new_identity") val newIdentity: WhoAmI,
    @JsonProperty("message") val message: String?
) : BaseResponse(uuid)
