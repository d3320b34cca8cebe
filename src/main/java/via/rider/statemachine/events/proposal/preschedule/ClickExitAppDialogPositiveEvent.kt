package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Click exit app dialog positive. */
class ClickExitAppDialogPositiveEvent : Event<Any?>()
