package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click proposal expired negative button. */
class ClickProposalExpiredNegativeButtonEvent : Event<Any?>()
