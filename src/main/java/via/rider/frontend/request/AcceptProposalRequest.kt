/*
 * Wraps the accept-proposal call: the constructor packs identity, city, client details and
 * proposalId into an AcceptProposalRequestBody, and getCall hands that body to
 * viaApi.acceptProposal. The constructor takes clientInfo before cityId, while the body takes
 * cityId first. With @JvmOverloads, Java callers may omit both listeners, which then default to
 * null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.AcceptProposalRequestBody
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Books the ride of the proposal [proposalId]. */
class AcceptProposalRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    clientInfo: ClientInfo?,
    cityId: Long?,
    proposalId: Long?,
    responseListener: ResponseListener<AcceptProposalResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<AcceptProposalResponse, AcceptProposalRequestBody>(
    AcceptProposalRequestBody(whoAmI, cityId, clientInfo, proposalId), responseListener, errorListener
) {
    /**
     * Only builds the Retrofit call; nothing is sent until that call is run.
     */
    override fun getCall(): Call<AcceptProposalResponse> = viaApi.acceptProposal(requestBody)
}
