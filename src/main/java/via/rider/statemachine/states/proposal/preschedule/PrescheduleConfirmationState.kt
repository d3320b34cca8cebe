package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/** Proposal flow state: Preschedule confirmation. */
open class PrescheduleConfirmationState : PrescheduleState<PrescheduleStatePayload>()
