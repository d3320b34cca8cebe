/*
 * Declares an APIError-payload event.
 */
package via.rider.statemachine.events.proposal.error

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

/** Proposal flow event: Get proposal reset origin error. */
class GetProposalResetOriginErrorEvent : Event<APIError>() {
    /**
     * Gives the payload class explicitly, as generic arguments are erased at runtime.
     */
    override fun getPayloadClassType(): Class<*> = APIError::class.java
}
