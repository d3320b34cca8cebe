/*
 * Carries only the response uuid, kept here and passed to BaseResponse.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.infra.frontend.response.BaseResponse

data class SendAppEventResponse(
        @JsonProperty("uuid") val uuid: String?): BaseResponse(uuid)
