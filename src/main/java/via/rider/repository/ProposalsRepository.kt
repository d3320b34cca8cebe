package via.rider.repository

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.ProposalRequest
import via.rider.frontend.response.ProposalResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import java.util.concurrent.ConcurrentHashMap

/**
 * The requests of the proposal flow. Each request in flight is kept in [sSentRequests] under its
 * kind (a newer one replaces the older) and removed when answered, so leaving the flow can cancel
 * whatever is still out ([cancelAllProposalRelatedRequests]).
 */
class ProposalsRepository {

    companion object {
        @JvmField
        val sSentRequests: MutableMap<Class<*>, BaseRequest<*, *>> = ConcurrentHashMap()
    }

    /** Cancels every proposal-flow request still waiting for its answer; none of them calls back. */
    fun cancelAllProposalRelatedRequests() {
        for (request in sSentRequests.values) {
            request.cancel()
        }
        sSentRequests.clear()
    }

    /** Asks for the proposals from the state's origin to its destination for its passengers. */
    fun requestProposals(
        whoAmI: WhoAmI?,
        clientInfo: ClientInfo?,
        cityId: Long?,
        requestingProposalState: RequestingProposalState<*>,
        listener: ResponseListener<ProposalResponse>,
        errorListener: ErrorListener
    ) {
        val payload = requestingProposalState.payload
        ProposalRequest(
            whoAmI, cityId, clientInfo, payload?.originLatLng, payload?.destinationLatLng,
            payload?.passengersCount ?: 1,
            { response ->
                sSentRequests.remove(ProposalRequest::class.java)
                listener.onResponse(response)
            },
            { error ->
                sSentRequests.remove(ProposalRequest::class.java)
                errorListener.onErrorResponse(error)
            }
        ).also { request ->
            request.send()
            sSentRequests[ProposalRequest::class.java] = request
        }
    }
}
