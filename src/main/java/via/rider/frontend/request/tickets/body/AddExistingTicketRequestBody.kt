/*
 * Defines a body for adding existing tickets that Jackson can both write and read. It holds the
 * scanned ticket details list next to the base identity, city and client fields.
 */
package via.rider.frontend.request.tickets.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.request.body.BaseRequestBody

/**
 * The property is named ticketsDetails, but both its getter and its constructor parameter are
 * annotated ticket_details. So JSON is written and read under ticket_details, and the list can
 * never be null in Kotlin.
 */
class AddExistingTicketRequestBody @JsonCreator constructor(@JsonProperty("whos_asking") whoAmi: WhoAmI?,
                                                            @JsonProperty("city_id") cityId: Long?,
                                                            @JsonProperty("client_details") clientInfo: ClientInfo?,
                                                            @get:JsonProperty("ticket_details") @param:JsonProperty("ticket_details") val ticketsDetails: List<ScanTicketDetails>) : BaseRequestBody(whoAmi, cityId, clientInfo)
