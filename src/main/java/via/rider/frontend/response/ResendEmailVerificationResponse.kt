package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.verification.EmailVerificationDetails
import via.rider.infra.frontend.response.BaseResponse

/** The verification email went out; the email verification state after sending it. */
class ResendEmailVerificationResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("email_verification_state") @param:JsonProperty("email_verification_state")
    val emailVerificationState: EmailVerificationDetails?
) : BaseResponse(uuid)
