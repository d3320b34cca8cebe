package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Preschedule extra passengers. */
open class PrescheduleExtraPassengersState : ProposalState<ProposalStatePayload>(), IPrescheduleStepState<ProposalStatePayload>
