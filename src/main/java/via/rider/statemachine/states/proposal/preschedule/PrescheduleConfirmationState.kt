package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Preschedule confirmation. */
open class PrescheduleConfirmationState : ProposalState<ProposalStatePayload>()
