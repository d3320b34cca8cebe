/*
 * Asks for a proposal's price breakdown by reusing AcceptProposalRequestBody, the body type that
 * carries a proposal id. The constructor takes clientInfo before cityId, while the body takes
 * cityId before clientInfo, so the arguments are reordered when the body is built.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.AcceptProposalRequestBody
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks how the price of the proposal [proposalId] is made up (the body names the proposal as booking does). */
class PriceBreakdownRequest(
    whoAmI: WhoAmI?,
    clientInfo: ClientInfo?,
    cityId: Long?,
    proposalId: Long?,
    responseListener: ResponseListener<PriceBreakdownResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<PriceBreakdownResponse, AcceptProposalRequestBody>(
    AcceptProposalRequestBody(whoAmI, cityId, clientInfo, proposalId), responseListener, errorListener
) {
    /**
     * The body goes only to getPriceBreakdown, and nothing in this class books the proposal.
     */
    override fun getCall(): Call<PriceBreakdownResponse> = viaApi.getPriceBreakdown(requestBody)
}
