package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** One ride of a booked prescheduled series, known by its id. */
@JsonIgnoreProperties(ignoreUnknown = true)
class PrescheduledRecurringSeriesRide(
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("prescheduled_recurring_series_ride_details") val prescheduledRecurringSeriesRideDetails: PrescheduledRecurringSeriesRideDetails? = null,
) : Serializable
