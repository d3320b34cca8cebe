package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Processing validate preschedule ride response. */
open class ProcessingValidatePrescheduleRideResponseState : ProposalState<PrescheduleStatePayload>(), IPrescheduleStepState<PrescheduleStatePayload>
