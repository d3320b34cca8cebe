/*
 * Serializable timestamp paired with a timezone name and a display type, all nullable and mapped
 * from JSON.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.TimeDisplayType

data class TimeAndZone(
    @JsonProperty("timestamp") val timestamp: Long?,
    @JsonProperty("timezone") val timezone: String?,
    @JsonProperty("time_display_type") val timeDisplayType: TimeDisplayType?,
) : Serializable
