/*
 * Sends a ticket purchase. Payment nonce details and a map from String keys to Int values are
 * wrapped in a PurchaseTicketsRequestBody, and getCall passes that body to viaApi.purchaseTickets.
 */
package via.rider.frontend.request.tickets

import retrofit2.Call

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.tickets.body.PurchaseTicketsRequestBody
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * tickets is non-null here even though the body field accepts null. nonceDetails may be null and
 * is passed through as is.
 */
class PurchaseTicketsRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        nonceDetails: PaymentNonceDetails?,
        tickets: Map<String, Int>,
        listener: ResponseListener<PurchaseTicketsResponse>? = null,
        errorListener: ErrorListener? = null) :
        RiderBaseRequest<PurchaseTicketsResponse, PurchaseTicketsRequestBody>(PurchaseTicketsRequestBody(whoAmI, cityId, clientInfo, nonceDetails, tickets), listener, errorListener) {
    override fun getCall(): Call<PurchaseTicketsResponse> {
        // Creates the Call from the body built in the constructor; the listeners are not used
        // here.
        return viaApi.purchaseTickets(requestBody)
    }
}
