package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Proposal pricing breakdown error. */
class ProposalPricingBreakdownErrorEvent : Event<Any?>()
