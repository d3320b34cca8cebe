package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A help-centre action the server offers this rider (for example "report a lost item"): its label and icon, and
 * the page that carries it out.
 */
data class SupportAction(
    @JsonProperty("action_id") val actionId: String?,
    @JsonProperty("label") val label: String?,
    @JsonProperty("icon_url") val iconUrl: String?,
    @JsonProperty("url") val url: String?
) : Serializable
