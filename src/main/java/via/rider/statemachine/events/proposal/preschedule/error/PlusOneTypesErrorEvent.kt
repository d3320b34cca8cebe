/*
 * Event typed on Exception, reporting that class at runtime despite generic erasure.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

/** Proposal flow event: Plus one types error. */
class PlusOneTypesErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
