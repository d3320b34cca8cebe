package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng
import java.io.Serializable

/**
 * A stop of a public transport line: its name, whether the vehicle is there now, its planned
 * departure (epoch ms, real-time or timetabled, with the weekday shown for a later day) and the
 * route drawn from it to the next stop.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RideStop @JsonCreator constructor(
    @JsonProperty("name") val name: String?,
    @JsonProperty("is_current_stop") val isCurrentStop: Boolean = false,
    @JsonProperty("planned_departure_ts") val plannedDepartureTs: Long?,
    @JsonProperty("is_real_time") val isRealTime: Boolean?,
    @JsonProperty("day_of_week") val dayOfWeek: String?,
    @JsonProperty("polyline") val polyline: List<LatLng>?
) : Serializable
