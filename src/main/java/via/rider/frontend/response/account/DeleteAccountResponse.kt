package via.rider.frontend.response.account

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The server's confirmation that the rider's account was deleted. */
data class DeleteAccountResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?
) : BaseResponse(uuid)
