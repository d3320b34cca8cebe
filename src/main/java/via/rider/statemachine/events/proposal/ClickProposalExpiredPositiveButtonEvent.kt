package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click proposal expired positive button. */
class ClickProposalExpiredPositiveButtonEvent : Event<Any?>()
