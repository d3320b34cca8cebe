package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.interfaces.IMultilegProposalState
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Preschedule multileg proposal. */
open class PrescheduleMultilegProposalState : ProposalState<ProposalStatePayload>(), IMultilegProposalState, IPrescheduleStepState<ProposalStatePayload>
