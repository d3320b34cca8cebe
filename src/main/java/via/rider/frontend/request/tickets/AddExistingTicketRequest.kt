/*
 * Packages scanned ticket details into an AddExistingTicketRequestBody, and getCall exposes
 * viaApi.addExistingTicket as the Call for that body. The listeners go to RiderBaseRequest
 * unchanged.
 */
package via.rider.frontend.request.tickets

import retrofit2.Call

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.tickets.body.AddExistingTicketRequestBody
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * ticketsDetails must be a non-null List, but it may be empty; nothing here checks its size before
 * it goes into the body.
 */
class AddExistingTicketRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        ticketsDetails: List<ScanTicketDetails>,
        listener: ResponseListener<AddExistingTicketResponse>? = null,
        errorListener: ErrorListener? = null) :
        RiderBaseRequest<AddExistingTicketResponse, AddExistingTicketRequestBody>(AddExistingTicketRequestBody(whoAmI, cityId, clientInfo, ticketsDetails), listener, errorListener) {
    override fun getCall(): Call<AddExistingTicketResponse> {
        // Every call builds a new Call around the one body made in the constructor.
        return viaApi.addExistingTicket(requestBody)
    }
}
