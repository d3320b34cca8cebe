/*
 * Declares an event typed on APIError.
 */
package via.rider.statemachine.events.proposal.error

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

/** Proposal flow event: Accept proposal credit card invalid error. */
class AcceptProposalCreditCardInvalidErrorEvent : Event<APIError>() {
    /**
     * Returns the payload class directly because Event<APIError> keeps no type argument at
     * runtime.
     */
    override fun getPayloadClassType(): Class<*> = APIError::class.java
}
