package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The server's answer to a request for the single-sign-on login page. */
class GetSSOLoginUrlResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("url") @param:JsonProperty("url") val url: String?
) : BaseResponse(uuid)
