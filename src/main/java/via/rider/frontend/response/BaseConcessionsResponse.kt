package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.concessions.ConcessionSetting
import via.rider.infra.frontend.response.BaseResponse

/**
 * The rider's concession settings as the server lists them; the list is replaceable so the app can
 * put its own entries (the wheelchair toggle) in front.
 */
open class BaseConcessionsResponse(
    uuid: String?,
    @get:JsonProperty("concessions_settings") var concessionsSettings: List<ConcessionSetting>?
) : BaseResponse(uuid)
