package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Confirm cancel prescheduled proposal. */
open class ConfirmCancelPrescheduledProposalState : ProposalState<ProposalStatePayload>()
