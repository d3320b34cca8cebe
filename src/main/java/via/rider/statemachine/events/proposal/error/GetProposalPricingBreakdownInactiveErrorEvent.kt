/*
 * Event typed on a non-null APIError, with the class restated below because generic arguments are
 * erased at runtime.
 */
package via.rider.statemachine.events.proposal.error

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

/** Proposal flow event: Get proposal pricing breakdown inactive error. */
class GetProposalPricingBreakdownInactiveErrorEvent : Event<APIError>() {
    override fun getPayloadClassType(): Class<*> = APIError::class.java
}
