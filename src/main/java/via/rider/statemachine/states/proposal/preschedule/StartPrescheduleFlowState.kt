package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/** Proposal flow state: Start preschedule flow (the booking-details step's payload or the start flow's, both preschedule payloads); the preschedule view model moves on to the first step as it enters. */
open class StartPrescheduleFlowState : PrescheduleState<PrescheduleStatePayload>()
