/*
 * Event with an Exception payload whose class is reported explicitly at runtime.
 */
package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal error. */
class GetProposalErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
