package via.rider.infra.entity.announcement

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A button of a server announcement: its label, the action it runs and what the action works on.
 */
data class AnnouncementButton(
    @JsonProperty("label") val label: String?,
    @JsonProperty("action") val action: AnnouncementButtonAction?,
    @JsonProperty("action_data") val actionData: AnnouncementButtonActionData? = null
) : Serializable
