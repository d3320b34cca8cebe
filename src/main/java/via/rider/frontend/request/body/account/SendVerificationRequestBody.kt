package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.entity.verification.VerificationType

/** The phone number a verification code goes to, and how. */
class SendVerificationRequestBody(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("phone_number") val phoneNumber: String?,
    @get:JsonProperty("country_phone_code") val countryPhoneCode: String?,
    @get:JsonProperty("verification_type") val verificationType: VerificationType,
    @get:JsonProperty("signup_type") val signUpType: String?
) : BaseRequestBody(whoAmI, cityId, clientInfo)
