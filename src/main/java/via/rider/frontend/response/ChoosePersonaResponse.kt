package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.infra.frontend.response.BaseResponse

/** The rider's profiles (personas) after the change. */
class ChoosePersonaResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("personas") @param:JsonProperty("personas") val personas: List<PersonaInfo>?
) : BaseResponse(uuid)
