package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** Whether the verification code was sent. */
class VerificationResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("success") @param:JsonProperty("success") val isSuccess: Boolean
) : BaseResponse(uuid)
