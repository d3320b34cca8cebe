package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click confirm proposal button. */
class ClickConfirmProposalButtonEvent : Event<Any?>()
