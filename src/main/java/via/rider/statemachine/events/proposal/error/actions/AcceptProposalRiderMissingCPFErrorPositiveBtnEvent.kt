/*
 * Event carrying an APIError payload.
 */
package via.rider.statemachine.events.proposal.error.actions

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

/** Proposal flow event: Accept proposal rider missing c p f error positive btn. */
class AcceptProposalRiderMissingCPFErrorPositiveBtnEvent : Event<APIError>() {
    /**
     * Supplies the payload class at runtime, where the Event type argument has been erased.
     */
    override fun getPayloadClassType(): Class<*> = APIError::class.java
}
