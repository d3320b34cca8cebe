package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.support.SupportAction
import via.rider.infra.frontend.response.BaseResponse

/** The support options the server offers the rider now. */
@JsonIgnoreProperties(ignoreUnknown = true)
class GetSupportActionsListResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("actions") val actions: List<SupportAction>?
) : BaseResponse(uuid)
