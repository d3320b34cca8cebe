package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Preschedule timeslots response. */
class PrescheduleTimeslotsResponseEvent : Event<Any?>()
