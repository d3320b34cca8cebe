/*
 * Serializable, Jackson-mapped display time: an optional prefix plus opening and closing timeslot
 * timestamps, all nullable.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class DisplayTime(
    @JsonProperty("prefix") val prefix: String?,
    @JsonProperty("opening_timeslot_ts") val openingTimeSlotsTs: Long?,
    @JsonProperty("closing_timeslot_ts") val closingTimeSlotsTs: Long?
): Serializable
