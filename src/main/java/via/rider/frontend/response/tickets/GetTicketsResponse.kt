package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** Answer to the rider's tickets request: the tickets the server holds for the rider. */
data class GetTicketsResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("tickets") val tickets: List<AddExistingTicketResponse.TicketDetails>? = null
) : BaseResponse(uuid)
