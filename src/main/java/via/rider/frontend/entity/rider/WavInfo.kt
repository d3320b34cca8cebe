package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** The wheelchair-accessible-vehicle toggle: its title and whether the rider has it on. */
data class WavInfo @JsonCreator constructor(
    @get:JsonProperty("wav_title") @param:JsonProperty("wav_title") val wavTitle: String?,
    @get:JsonProperty("is_wav") @param:JsonProperty("is_wav") val isWav: Boolean
) : Serializable
