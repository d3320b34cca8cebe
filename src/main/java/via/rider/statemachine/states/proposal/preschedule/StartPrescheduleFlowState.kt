package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Start preschedule flow (the booking-details step's payload or the start flow's, both preschedule payloads). */
open class StartPrescheduleFlowState : ProposalState<PrescheduleStatePayload>()
