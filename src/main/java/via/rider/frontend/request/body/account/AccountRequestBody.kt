/*
 * Defines a request body that adds no fields of its own: the constructor forwards the caller
 * identity, city id and client details to BaseRequestBody, each tagged with its JSON name.
 */
package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody

class AccountRequestBody(@JsonProperty("whos_asking") whoAmi: WhoAmI?,
                         @JsonProperty("city_id") cityId: Long?,
                         @JsonProperty("client_details") clientInfo: ClientInfo?) : BaseRequestBody(whoAmi, cityId, clientInfo)
