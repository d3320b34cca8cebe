package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Preschedule details. */
open class PrescheduleDetailsState : ProposalState<ProposalStatePayload>(), IPrescheduleStepState<ProposalStatePayload>
