package via.rider.frontend.entity.rider.dynamicmenu

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One item of the server-driven side menu: its type (converted to a drawer item), the label shown
 * and, for external links, what it opens.
 */
data class MenuItem(
    @JsonProperty("type") @get:JsonProperty("type") val type: String? = null,
    @JsonProperty("label") @get:JsonProperty("label") val label: String? = null,
    @JsonProperty("action_data") @get:JsonProperty("action_data") val actionData: MenuItemActionData? = null
)
