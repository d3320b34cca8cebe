package via.rider.statemachine.states.proposal.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Get proposal reset destination error. */
open class GetProposalResetDestinationErrorState : ProposalState<ProposalStatePayload>()
