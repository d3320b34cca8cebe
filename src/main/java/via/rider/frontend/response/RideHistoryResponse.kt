package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.history.HistoryRide
import via.rider.infra.frontend.response.BaseResponse

/** The rider's past rides, the latest first. */
class RideHistoryResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("rides") val rides: List<HistoryRide>? = null
) : BaseResponse(uuid)
