package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The server's answer on what cancelling the ride would mean. */
@JsonIgnoreProperties(ignoreUnknown = true)
class GetCancellationDetailsResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?
) : BaseResponse(uuid)
