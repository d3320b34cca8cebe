package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Preschedule timeslots methods response. */
class PrescheduleTimeslotsMethodsResponseEvent : Event<Any?>()
