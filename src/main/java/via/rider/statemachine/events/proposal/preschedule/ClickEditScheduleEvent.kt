package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Click edit schedule. */
class ClickEditScheduleEvent : Event<Any?>()
