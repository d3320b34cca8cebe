package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click expense code done. */
class ClickExpenseCodeDoneEvent : Event<Any?>()
