/*
 * Requests a rider's tickets. riderId and the identity fields go into a RiderRequestBody, and
 * getCall hands that body to viaApi.getTickets.
 */
package via.rider.frontend.request.tickets

import retrofit2.Call

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.tickets.body.RiderRequestBody
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * RiderRequestBody, from the tickets body package, has the same fields and JSON names as
 * ConcessionsRiderRequestBody.
 */
class GetTicketsRequest(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        riderId: Long?,
        listener: ResponseListener<GetTicketsResponse>? = null,
        errorListener: ErrorListener? = null) :
        RiderBaseRequest<GetTicketsResponse, RiderRequestBody>(RiderRequestBody(whoAmI, cityId, clientInfo, riderId), listener, errorListener) {
    override fun getCall(): Call<GetTicketsResponse> {
        // Returns the Call for the stored body without running it.
        return viaApi.getTickets(requestBody)
    }
}
