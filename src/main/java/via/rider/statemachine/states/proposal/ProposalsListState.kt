package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Proposals list. */
open class ProposalsListState : ProposalState<ProposalStatePayload>(), IProposalsListState
