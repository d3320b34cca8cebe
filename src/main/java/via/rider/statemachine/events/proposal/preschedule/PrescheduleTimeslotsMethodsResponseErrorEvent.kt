/*
 * Event with an Exception payload whose class the override reports explicitly, since generics are
 * erased.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Preschedule timeslots methods response error. */
class PrescheduleTimeslotsMethodsResponseErrorEvent : Event<Exception>() {
    override fun getPayloadClassType(): Class<*> = Exception::class.java
}
