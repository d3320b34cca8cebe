package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The new phone number may be used; whether it must be verified by SMS first, and an optional message. */
class NewPhoneValidResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("should_verify_phone") @param:JsonProperty("should_verify_phone") val isShouldVerifyPhone: Boolean,
    @get:JsonProperty("message") @param:JsonProperty("message") val message: String?
) : BaseResponse(uuid)
