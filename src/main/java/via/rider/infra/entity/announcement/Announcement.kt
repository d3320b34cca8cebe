package via.rider.infra.entity.announcement

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A message the server asks the app to show in a dialog; Serializable so it travels in an Intent.
 */
data class Announcement(
    @JsonProperty("title") val title: String?,
    @JsonProperty("body") val body: String?,
    @JsonProperty("buttons") val buttons: List<AnnouncementButton>?
) : Serializable
