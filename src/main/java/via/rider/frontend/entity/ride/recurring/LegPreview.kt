/*
 * Describes one leg of a multi-leg trip as read from JSON, with every field optional and
 * defaulting to null; the helper checks classify the leg by its type string.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

import via.rider.activities.multileg.MultiLegType

data class LegPreview(
    @JsonProperty("type") val type: String? = null,
    @JsonProperty("duration") val duration: Int? = null,
    @JsonProperty("line_icon_url") val lineIconUrl: String? = null,
    @JsonProperty("line_name") val lineName: String? = null,
    @JsonProperty("line_color") val lineColor: String? = null,
    @JsonProperty("service_name") val serviceName: String? = null,
    @JsonProperty("service_icon_url") val serviceIconUrl: String? = null
) : Serializable {

    /**
     * JsonIgnore stops Jackson from writing these is-prefixed methods out as extra boolean
     * properties.
     */
    @JsonIgnore
    fun isValid(): Boolean {
        // Only type is checked: null or empty means invalid, whatever the other fields hold.
        return !(type.isNullOrEmpty())
    }

    @JsonIgnore
    fun isViaType() : Boolean {
        // True only on an exact match with the VIA leg type string; a null type gives false.
        return MultiLegType.VIA.type == type
    }

    @JsonIgnore
    fun isWalkingType() : Boolean {
        return MultiLegType.WALKING.type == type
    }
}
