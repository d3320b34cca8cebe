package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal pricing breakdown response error. */
class GetProposalPricingBreakdownResponseErrorEvent : Event<Any?>()
