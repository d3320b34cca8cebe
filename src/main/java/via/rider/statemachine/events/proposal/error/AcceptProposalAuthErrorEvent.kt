/*
 * Event typed on a non-null APIError payload.
 */
package via.rider.statemachine.events.proposal.error

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

/** Proposal flow event: Accept proposal auth error. */
class AcceptProposalAuthErrorEvent : Event<APIError>() {
    /**
     * Erasure drops the type argument, so APIError is returned explicitly.
     */
    override fun getPayloadClassType(): Class<*> = APIError::class.java
}
