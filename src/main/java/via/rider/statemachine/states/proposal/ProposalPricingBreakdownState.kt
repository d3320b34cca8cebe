package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Proposal pricing breakdown. */
open class ProposalPricingBreakdownState : ProposalState<ProposalStatePayload>()
