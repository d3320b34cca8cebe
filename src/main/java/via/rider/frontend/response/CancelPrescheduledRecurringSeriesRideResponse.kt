package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The server's confirmation that the prescheduled series of the ride [rideId] was cancelled. */
@JsonIgnoreProperties(ignoreUnknown = true)
class CancelPrescheduledRecurringSeriesRideResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("ride_id") val rideId: Long?
) : BaseResponse(uuid)
