package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody

/** The rider's current password (to prove it is them) and the new one. */
class ChangePasswordRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking") whoAmI: WhoAmI?,
    @JsonProperty("city_id") cityId: Long?,
    @JsonProperty("client_details") clientInfo: ClientInfo?,
    @get:JsonProperty("current_password") @param:JsonProperty("current_password") val currentPassword: String,
    @get:JsonProperty("new_password") @param:JsonProperty("new_password") val newPassword: String
) : BaseRequestBody(whoAmI, cityId, clientInfo)
