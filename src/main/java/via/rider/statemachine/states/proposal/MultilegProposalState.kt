package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.interfaces.IMultilegProposalState

/** Proposal flow state: Multileg proposal. */
open class MultilegProposalState : ProposalState<ProposalStatePayload>(), IMultilegProposalState
