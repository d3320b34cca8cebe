/*
 * Request body for app events. The three identity fields go to BaseRequestBody, and eventType and
 * eventInfo are added under event_type and event_info.
 */
package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.SendAppEventInfo

class SendAppEventRequestBody @JsonCreator constructor(
        @JsonProperty(value = "whos_asking") whosAsking: WhoAmI?,
        @JsonProperty(value = "city_id") cityId: Long?,
        @JsonProperty(value = "client_details") clientInfo: ClientInfo?,
        @get:JsonProperty(value = "event_type") @param:JsonProperty(value = "event_type") val eventType: String,
        @get:JsonProperty(value = "event_info") @param:JsonProperty(value = "event_info") val eventInfo: SendAppEventInfo) : BaseRequestBody(whosAsking, cityId, clientInfo)
