package via.rider.statemachine.states.proposal.preschedule.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Accept preschedule proposal error. */
open class AcceptPrescheduleProposalErrorState : ProposalState<ProposalStatePayload>()
