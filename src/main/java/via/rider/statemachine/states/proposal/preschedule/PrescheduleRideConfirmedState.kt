package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/** Proposal flow state: Preschedule ride confirmed. */
open class PrescheduleRideConfirmedState : PrescheduleState<PrescheduleStatePayload>()
