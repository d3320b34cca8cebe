package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.ManualSelectionWhitelistType

/** Asks for the locations a pickup or a drop-off (whitelist_type) must be chosen from, up to page_size of them. */
class ManualSelectionWhitelistsRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientInfo?,
    @get:JsonProperty("page_size") val pageSize: Int,
    @get:JsonProperty("whitelist_type") val whitelistType: ManualSelectionWhitelistType
) : BaseRequestBody(whosAsking, cityId, clientDetails)
