/*
 * Jackson-mapped details of one ride in a prescheduled recurring series, read and written under
 * the same snake_case keys because both the constructor parameters and the getters carry the
 * names. firstOpeningTimeSlotsTs chooses its source by a feature toggle.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

import via.rider.frontend.entity.ride.RideTask
import via.rider.repository.repository.RepositoriesContainer

/**
 * JsonCreator has Jackson build instances through this constructor, since the class has no no-arg
 * constructor.
 */
class PrescheduledRecurringSeriesRideDetails @JsonCreator constructor(
    @get:JsonProperty("opening_timeslot_ts")
    @JsonProperty("opening_timeslot_ts")
    val openingTimeSlotsTs: Long?,
    @get:JsonProperty("closing_timeslot_ts")
    @JsonProperty("closing_timeslot_ts")
    val closingTimeSlotsTs: Long?,
    @get:JsonProperty("timeslot_method")
    @JsonProperty("timeslot_method")
    val timeslotMethod: String?,
    @get:JsonProperty("display_status")
    @JsonProperty("display_status")
    val displayStatus: String?,
    @get:JsonProperty("pickup")
    @JsonProperty("pickup")
    val pickup: RideTask?,
    @get:JsonProperty("dropoff")
    @JsonProperty("dropoff")
    val dropoff: RideTask?,
    @get:JsonProperty("ride_cost")
    @JsonProperty("ride_cost")
    var rideCost: String?,
    @get:JsonProperty("display_time")
    @JsonProperty("display_time")
    val displayTime: List<DisplayTime>?
) : Serializable {
    /**
     * Evaluated on every access: with prescheduling V3 on, it returns the first display_time
     * entry's opening timestamp, or null if that list is null or empty; otherwise it returns
     * openingTimeSlotsTs.
     */
    @get:JsonIgnore
    val firstOpeningTimeSlotsTs: Long? get() = if (RepositoriesContainer.getInstance().featureToggleRepository.isPreschedulingV3Enabled()) displayTime?.getOrNull(0)?.openingTimeSlotsTs else openingTimeSlotsTs
}
