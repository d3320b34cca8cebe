package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody


/** Names one of the rider's profiles (personas), to delete or to choose. */
class PersonaIdRequestBody(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("persona_id") val personaId: Long?
) : BaseRequestBody(whoAmI, cityId, clientInfo)
