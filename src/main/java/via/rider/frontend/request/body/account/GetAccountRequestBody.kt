package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody


/** Asks for the rider's account; force_refresh asks the server not to answer from its cache. */
class GetAccountRequestBody(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("force_refresh") val forceRefresh: Boolean
) : BaseRequestBody(whoAmI, cityId, clientInfo)
