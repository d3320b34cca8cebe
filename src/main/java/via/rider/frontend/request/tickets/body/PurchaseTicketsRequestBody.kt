/*
 * Defines a purchase body that carries payment nonce details and a ticket map next to the base
 * identity, city and client fields.
 */
package via.rider.frontend.request.tickets.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.request.body.BaseRequestBody

/**
 * Both extra fields are nullable, so Jackson can build this body even when nonce_details or
 * tickets is absent. As an example, tickets = {"a": 2} is written as "tickets": {"a": 2}, keeping
 * the String keys and Int values.
 */
class PurchaseTicketsRequestBody @JsonCreator constructor(@JsonProperty("whos_asking") whoAmi: WhoAmI?,
                                                          @JsonProperty("city_id") cityId: Long?,
                                                          @JsonProperty("client_details") clientInfo: ClientInfo?,
                                                          @get:JsonProperty("nonce_details") @param:JsonProperty("nonce_details") val nonceDetails: PaymentNonceDetails?,
                                                          @get:JsonProperty("tickets") @param:JsonProperty("tickets") val tickets: Map<String, Int>?) : BaseRequestBody(whoAmi, cityId, clientInfo)
