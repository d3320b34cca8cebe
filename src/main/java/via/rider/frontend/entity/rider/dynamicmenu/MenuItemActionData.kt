package via.rider.frontend.entity.rider.dynamicmenu

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * What a side-menu item opens: an app by package name, or else the url.
 */
data class MenuItemActionData(
    @JsonProperty("package_name") @get:JsonProperty("package_name") val packageName: String? = null,
    @JsonProperty("url") @get:JsonProperty("url") val url: String? = null
)
