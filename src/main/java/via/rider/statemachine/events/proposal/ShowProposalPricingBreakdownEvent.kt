package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Show proposal pricing breakdown. */
class ShowProposalPricingBreakdownEvent : Event<Any?>()
