package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The ride to rate (null when none waits) or the one just rated, with its rating. */
@JsonIgnoreProperties(ignoreUnknown = true)
class RateRideResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("ride_id") val rideId: Long?,
    @JsonProperty("rating") val rating: Int?
) : BaseResponse(uuid)
