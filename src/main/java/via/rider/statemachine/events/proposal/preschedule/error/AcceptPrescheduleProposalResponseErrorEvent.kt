/*
 * Event carrying an Exception and naming Exception as its payload class for runtime use.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

/** Proposal flow event: Accept preschedule proposal response error. */
class AcceptPrescheduleProposalResponseErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
