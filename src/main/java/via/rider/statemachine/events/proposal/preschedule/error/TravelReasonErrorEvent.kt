/*
 * Event typed on Exception, with the payload class returned explicitly for runtime use.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

/** Proposal flow event: Travel reason error. */
class TravelReasonErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
