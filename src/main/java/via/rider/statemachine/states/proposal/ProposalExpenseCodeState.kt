package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Proposal expense code. */
open class ProposalExpenseCodeState : ProposalState<ProposalStatePayload>()
