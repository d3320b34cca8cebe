package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The answer to cancelling a prescheduled recurring series. */
@JsonIgnoreProperties(ignoreUnknown = true)
class CancelPrescheduledRecurringSeriesRideResponse(
    @JsonProperty("uuid") val uuid: String? = null,
) : BaseResponse(uuid) {
    override fun toString(): String = "CancelPrescheduledRecurringSeriesRideResponse(uuid=$uuid)"
}
