/*
 * Event whose payload is an APIError, with the payload class also reported at runtime through the
 * override below.
 */
package via.rider.statemachine.events.proposal.error

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

/** Proposal flow event: Accept proposal cant proposal small van with c b error. */
class AcceptProposalCantProposalSmallVanWithCBErrorEvent : Event<APIError>() {
    override fun getPayloadClassType(): Class<*> = APIError::class.java
}
