package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** One option of the support centre's list, as the server configures it: its id, title, icon and page. */
@JsonIgnoreProperties(ignoreUnknown = true)
class SupportAction @JsonCreator constructor(
    @JsonProperty("id") val id: String?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("icon_url") val iconUrl: String? = null,
    @JsonProperty("url") val url: String? = null
) : Serializable {
    /** The text the list shows for it. */
    val label: String?
        get() = title
}
