package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.PrescheduledConfirmationType
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide
import via.rider.infra.frontend.response.BaseResponse

/**
 * The answer to booking a prescheduled (possibly recurring) ride: how it was confirmed, whether it
 * still waits for a driver, its pickup and drop-off windows (epoch seconds), the series and its
 * rides, and the "book return" button text when a return can be booked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PrescheduledRecurringRideResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("confirmation_type") val confirmationType: PrescheduledConfirmationType? = null,
    @JsonProperty("is_pending_for_assignment") val isPendingForAssignment: Boolean = false,
    @JsonProperty("pickup_start_ts") val pickupStartTimestamp: Double? = null,
    @JsonProperty("pickup_end_ts") val pickupEndTimestamp: Double? = null,
    @JsonProperty("dropoff_start_ts") val dropoffStartTimestamp: Double? = null,
    @JsonProperty("dropoff_end_ts") val dropoffEndTimestamp: Double? = null,
    @JsonProperty("prescheduled_recurring_series") val prescheduledRecurringSeries: PrescheduledRecurringSeries? = null,
    @JsonProperty("prescheduled_recurring_series_rides") val prescheduledRecurringSeriesRides: List<PrescheduledRecurringSeriesRide>? = null,
    @JsonProperty("book_return_button_text") val bookReturnButtonText: String? = null,
) : BaseResponse(uuid), Serializable
