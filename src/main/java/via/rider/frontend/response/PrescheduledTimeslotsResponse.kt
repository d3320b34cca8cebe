package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.infra.frontend.response.BaseResponse

/**
 * The bookable timeslots of one timeslot method: their opening times (epoch seconds), each one's
 * length, the tab text of the method, the booking types offered, and whether a recurring series
 * may be left without an end date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PrescheduledTimeslotsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("timeslot_opening_ts") val timeslotOpeningTs: List<Long>? = null,
    @JsonProperty("timeslot_duration_sec") val timeslotDurationSec: Int = 0,
    @JsonProperty("prescheduled_selector_call_to_action") val prescheduledSelectorCallToAction: String? = null,
    @JsonProperty("booking_types") val bookingTypes: List<BookingTypeEnum>? = null,
    @JsonProperty("allow_empty_end_date_timestamp") val isAllowEmptyEndDateTimestamp: Boolean = false,
) : BaseResponse(uuid), Serializable
