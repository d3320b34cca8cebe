/*
 * Event carrying an Exception, and reporting Exception as its runtime payload class.
 */
package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal error. */
class AcceptProposalErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
