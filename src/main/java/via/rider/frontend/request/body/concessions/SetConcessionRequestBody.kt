package via.rider.frontend.request.body.concessions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody

/**
 * Switches one concession of the rider on or off; "fields" carries the values of its inputs
 * (server_key to value).
 */
class SetConcessionRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whoAmI: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("rider_id") @param:JsonProperty("rider_id") val riderId: Long?,
    @get:JsonProperty("concession_id") @param:JsonProperty("concession_id") val concessionId: Int,
    @get:JsonProperty("is_enabled") @param:JsonProperty("is_enabled") val isEnabled: Boolean,
    @get:JsonProperty("fields") @param:JsonProperty("fields") val items: List<Map<String, String>>?
) : BaseRequestBody(whoAmI, cityId, clientInfo)
