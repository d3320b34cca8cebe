package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click cancel proposal button. */
class ClickCancelProposalButtonEvent : Event<Any?>()
