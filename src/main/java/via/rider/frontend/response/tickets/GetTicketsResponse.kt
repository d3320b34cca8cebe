package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** Answer to the rider's tickets request; its callers so far read nothing but that it arrived. */
data class GetTicketsResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?
) : BaseResponse(uuid)
