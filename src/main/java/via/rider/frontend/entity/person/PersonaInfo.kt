package via.rider.frontend.entity.person

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * One of the rider's profiles (personas): its id (null for one not created yet), the email that
 * receipts go to, the card it pays with, its type, and its auto-renew / auto-refill choices.
 */
data class PersonaInfo @JsonCreator constructor(
    @get:JsonProperty("persona_id") @param:JsonProperty("persona_id") val personaId: Long?,
    @get:JsonProperty("email") @param:JsonProperty("email") val email: String?,
    @get:JsonProperty("default_card_id") @param:JsonProperty("default_card_id") val defaultCardId: Long?,
    @get:JsonProperty("persona_type") @param:JsonProperty("persona_type") val personaType: PersonaType?,
    @get:JsonProperty("autorenew") @param:JsonProperty("autorenew") val isAutorenew: Boolean?,
    @get:JsonProperty("autorefill") @param:JsonProperty("autorefill") val isAutorefill: Boolean?
) : Serializable
