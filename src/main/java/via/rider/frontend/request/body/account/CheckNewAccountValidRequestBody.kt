package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.rider.ExternalLoginDetails

/** Sign-up details to check before the account is made; override_block_signup goes past a soft block the rider accepted. */
class CheckNewAccountValidRequestBody(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("contact") val contact: ContactDetails,
    @get:JsonProperty("password") val password: String?,
    @get:JsonProperty("name") val name: PersonName,
    @get:JsonProperty("external_login_details") val externalLoginDetails: ExternalLoginDetails?,
    @get:JsonProperty("override_block_signup") val overrideBlockSignup: Boolean,
    @get:JsonProperty("agreement_ids") val agreementIds: List<String>?,
    @get:JsonProperty("signup_type") val signUpType: String?
) : BaseRequestBody(whoAmI, cityId, clientInfo)
