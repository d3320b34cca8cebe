/*
 * Wraps the cancel-proposal call by reusing AcceptProposalRequestBody, so it sends the same fields
 * as accepting: identity, city, client details and proposalId. The constructor takes proposalId
 * before cityId, while the body takes cityId first. Both listeners are required arguments here,
 * though either may be null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.AcceptProposalRequestBody
import via.rider.frontend.response.CancelRideProposalResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Withdraws the rider's proposal [proposalId] while no driver has been found for it yet. */
class CancelRideProposalRequest(
    whoAmI: WhoAmI?,
    proposalId: Long?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<CancelRideProposalResponse>?,
    errorListener: ErrorListener?
) : RiderBaseRequest<CancelRideProposalResponse, AcceptProposalRequestBody>(
    AcceptProposalRequestBody(whoAmI, cityId, clientInfo, proposalId), responseListener, errorListener
) {
    override fun getCall(): Call<CancelRideProposalResponse> = viaApi.cancelRideProposal(requestBody)
}
