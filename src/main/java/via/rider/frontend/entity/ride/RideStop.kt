/*
 * Parses one stop of a public-transport line. Each key is on both the constructor parameter and
 * the getter, so the stop writes back under the same snake_case names it was read with. Only
 * isCurrentStop is non-null; every other value may be absent.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng

/**
 * A stop along a public-transport line: its name, planned departure (seconds since the epoch),
 * whether that time is live, whether it is the rider's stop, the line's path to the next stop and
 * where the stop is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RideStop @JsonCreator constructor(
    @JsonProperty("name") @get:JsonProperty("name") val name: String?,
    @JsonProperty("planned_departure_ts") @get:JsonProperty("planned_departure_ts") val plannedDepartureTs: Long?,
    @JsonProperty("is_real_time") @get:JsonProperty("is_real_time") val isRealTime: Boolean?,
    @JsonProperty("is_current_stop") @get:JsonProperty("is_current_stop") val isCurrentStop: Boolean,
    @JsonProperty("polyline") @get:JsonProperty("polyline") val polyline: List<LatLng>?,
    @JsonProperty("location") @get:JsonProperty("location") val location: LatLng?
) {
    /**
     * Has no JSON annotation and is not a constructor input, so it is null after parsing until
     * something assigns it.
     */
    var dayOfWeek: String? = null
}
