package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The server's confirmation that the tickets were bought. */
data class PurchaseTicketsResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?
) : BaseResponse(uuid)
