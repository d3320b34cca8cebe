package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

/** Proposal flow event: Click preschedule timelots error ok. */
class ClickPrescheduleTimelotsErrorOkEvent : Event<Any?>()
