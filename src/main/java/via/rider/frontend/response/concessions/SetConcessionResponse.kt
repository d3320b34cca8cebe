package via.rider.frontend.response.concessions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.concessions.ConcessionSetting
import via.rider.frontend.response.BaseConcessionsResponse

/** The rider's concession settings after one was switched. */
class SetConcessionResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("concessions_settings") concessionsSettings: List<ConcessionSetting>?
) : BaseConcessionsResponse(uuid, concessionsSettings)
