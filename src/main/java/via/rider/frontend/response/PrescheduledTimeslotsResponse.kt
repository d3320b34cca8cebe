package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.components.timepicker.timeslots.DayOfWeek
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.entity.ride.recurring.RecurringOption
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType
import via.rider.infra.frontend.response.BaseResponse

/**
 * The bookable timeslots of one timeslot method: their opening times (epoch seconds), each one's
 * length, the tab text of the method, the booking types offered, and whether a recurring series
 * may be left without an end date; also how the slots are shown, the ways a series may repeat
 * the weekdays the service runs and the text of the button that confirms the pick.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PrescheduledTimeslotsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("timeslot_opening_ts") val timeslotOpeningTs: List<Long>? = null,
    @JsonProperty("timeslot_duration_sec") val timeslotDurationSec: Int = 0,
    @JsonProperty("prescheduled_selector_call_to_action") val prescheduledSelectorCallToAction: String? = null,
    @JsonProperty("booking_types") val bookingTypes: List<BookingTypeEnum>? = null,
    @JsonProperty("allow_empty_end_date_timestamp") val isAllowEmptyEndDateTimestamp: Boolean = false,
    @JsonProperty("timeslot_format_type") val timeslotFormatType: TimeslotFormatType? = null,
    @JsonProperty("series_types") val seriesTypes: List<RecurringOption>? = null,
    @JsonProperty("operating_days") val operatingDays: List<DayOfWeek.DayType>? = null,
    @JsonProperty("prescheduled_selection_button_text") val prescheduledSelectionButtonText: String? = null,
) : BaseResponse(uuid), Serializable
