/*
 * Event typed on Exception; the override names that class for runtime use despite erasure.
 */
package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Proposal pricing breakdown error. */
class ProposalPricingBreakdownErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
