package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import com.fasterxml.jackson.annotation.JsonInclude
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.entity.payment.PaymentNonceDetails

/** A profile (persona) to add or update, with an optional payment nonce for its card. */
class PersonaRequestBody(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("persona_info") val personaInfo: PersonaInfo,
    @get:JsonProperty("nonce_details") @get:JsonInclude(JsonInclude.Include.NON_NULL) val nonceDetails: PaymentNonceDetails? = null
) : BaseRequestBody(whoAmI, cityId, clientInfo)
