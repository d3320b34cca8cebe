/*
 * Decides whether a concession appears on the map.
 */
package via.rider.frontend.entity.concession

import com.fasterxml.jackson.annotation.JsonProperty

data class ConcessionToggle(
    @JsonProperty("show_on_map") val showOnMap: Boolean?,
    @JsonProperty("concession_id") val concessionId: Int?,
) {
    /**
     * A null showOnMap counts as false, and a concessionId is also required.
     */
    fun canShowOnMap(): Boolean = showOnMap ?: false && concessionId != null
}
