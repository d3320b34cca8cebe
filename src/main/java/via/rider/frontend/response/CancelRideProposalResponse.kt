package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The server's confirmation that the proposal was withdrawn. */
@JsonIgnoreProperties(ignoreUnknown = true)
class CancelRideProposalResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?
) : BaseResponse(uuid)
