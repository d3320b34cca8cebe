package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.request.body.BaseRequestBody

/** The rider's phone or email and password; no one is logged in yet, so nobody is asking. */
class LoginRequestBody(
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("contact") val contact: ContactDetails,
    @get:JsonProperty("password") val password: String
) : BaseRequestBody(null, cityId, clientInfo)
