package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

/** The new profile's id, the rider's profiles including it, and an optional announcement to show. */
class AddPersonaResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("new_persona_id") @param:JsonProperty("new_persona_id") val newPersonaId: Long?,
    @get:JsonProperty("personas") @param:JsonProperty("personas") val personas: List<PersonaInfo>?,
    @get:JsonProperty("announcement") @param:JsonProperty("announcement") val announcement: Announcement?
) : BaseResponse(uuid)
