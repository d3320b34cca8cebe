/*
 * Event typed on Exception.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Preschedule timeslots response error. */
class PrescheduleTimeslotsResponseErrorEvent : Event<Exception>() {
    /**
     * Explicit runtime payload class, because the generic argument does not survive erasure.
     */
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
