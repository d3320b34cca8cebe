package via.rider.frontend.entity.rider.dynamicmenu

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The side menu of a city, versioned so a newer one replaces the saved one. Absent ids read as 0.
 */
data class MenuMetadata(
    @JsonProperty("city_id") @get:JsonProperty("city_id") val cityId: Long = 0,
    @JsonProperty("version") @get:JsonProperty("version") val version: Long = 0,
    @JsonProperty("menu_items") @get:JsonProperty("menu_items") val menuItems: List<MenuItem>? = null
) {
    /**
     * Only a menu with at least one item may replace the saved one.
     */
    @JsonIgnore
    fun isValid(): Boolean = !menuItems.isNullOrEmpty()
}
