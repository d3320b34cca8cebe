package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Proposal expired. */
open class ProposalExpiredState : ProposalState<ProposalStatePayload>()
