package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click proposal try again. */
class ClickProposalTryAgainEvent : Event<Any?>()
