package via.rider.statemachine.states.proposal.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Proposal pricing breakdown unavailable error. */
open class ProposalPricingBreakdownUnavailableErrorState : ProposalState<ProposalStatePayload>()
