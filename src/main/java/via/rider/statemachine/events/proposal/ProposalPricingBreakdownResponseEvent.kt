package via.rider.statemachine.events.proposal

import via.rider.frontend.response.PriceBreakdownResponse
import via.statemachine.Event

/** Proposal flow event: Proposal pricing breakdown response. */
class ProposalPricingBreakdownResponseEvent : Event<PriceBreakdownResponse?>()
