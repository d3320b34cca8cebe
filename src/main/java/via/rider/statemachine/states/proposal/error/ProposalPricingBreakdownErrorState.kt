package via.rider.statemachine.states.proposal.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Proposal pricing breakdown error. */
open class ProposalPricingBreakdownErrorState : ProposalState<ProposalStatePayload>()
