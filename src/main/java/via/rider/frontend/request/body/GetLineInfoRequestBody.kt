package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo

/** Asks for a line's stops around one departure (seconds since the epoch) from the rider's stop. */
class GetLineInfoRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?,
    @get:JsonProperty("line_id") val lineId: String?,
    @get:JsonProperty("timestamp") val timestamp: Long?,
    @get:JsonProperty("stop_sequence_in_line") val stopSequenceInLine: Int?
) : BaseRequestBody(whosAsking, cityId, clientDetails)
