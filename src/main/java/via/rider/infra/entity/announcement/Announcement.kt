package via.rider.infra.entity.announcement

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.entity.InfraWebVerificationState
import java.io.Serializable

/**
 * A message the server asks the app to show in a dialog; Serializable so it travels in an Intent.
 */
data class Announcement(
    @JsonProperty("title") val title: String?,
    @JsonProperty("body") val body: String?,
    @JsonProperty("buttons") val buttons: List<AnnouncementButton>?
) : Serializable {

    /** The web verification page that the announcement's action opens, if any. */
    @JsonProperty("web_view_state")
    var webViewState: InfraWebVerificationState? = null

    /** Whether there is anything to show: a title or a body. */
    @get:JsonIgnore
    val isValid: Boolean
        get() = !title.isNullOrEmpty() || !body.isNullOrEmpty()
}
