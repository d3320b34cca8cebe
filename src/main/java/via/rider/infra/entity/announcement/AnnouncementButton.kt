package via.rider.infra.entity.announcement

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A button of a server announcement: its label and the action it runs.
 */
data class AnnouncementButton(
    @JsonProperty("label") val label: String?,
    @JsonProperty("action") val action: AnnouncementButtonAction?
) : Serializable
