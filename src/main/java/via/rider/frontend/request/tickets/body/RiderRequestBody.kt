/*
 * Defines a generic rider body that pairs a nullable rider id with the base identity, city and
 * client fields; GetTicketsRequest sends it.
 */
package via.rider.frontend.request.tickets.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody

class RiderRequestBody @JsonCreator constructor(@JsonProperty("whos_asking") whoAmi: WhoAmI?,
                                                @JsonProperty("city_id") cityId: Long?,
                                                @JsonProperty("client_details") clientInfo: ClientInfo?,
                                                @get:JsonProperty("rider_id") @param:JsonProperty("rider_id") val riderId: Long?) : BaseRequestBody(whoAmi, cityId, clientInfo)
