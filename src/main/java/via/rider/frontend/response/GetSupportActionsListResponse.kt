package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.support.SupportAction
import via.rider.infra.frontend.response.BaseResponse

/** The help-centre actions the server offers the rider, in display order. */
class GetSupportActionsListResponse @JsonCreator constructor(
    @JsonProperty("uuid") uuid: String?,
    @get:JsonProperty("actions") @param:JsonProperty("actions") val actions: List<SupportAction>?
) : BaseResponse(uuid)
