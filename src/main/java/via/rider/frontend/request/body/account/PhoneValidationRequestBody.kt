package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.entity.person.PhoneDetails

/** A new phone number for the rider, as typed (national form) and as details. */
class PhoneValidationRequestBody(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("phone") val phone: String?,
    @get:JsonProperty("phone_details") val phoneDetails: PhoneDetails?
) : BaseRequestBody(whoAmI, cityId, clientInfo)
