package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Set time slots button click. */
class SetTimeSlotsButtonClickEvent : Event<Any?>()
