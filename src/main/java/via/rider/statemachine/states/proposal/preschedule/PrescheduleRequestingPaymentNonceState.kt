package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

/** Proposal flow state: Preschedule requesting payment nonce. */
open class PrescheduleRequestingPaymentNonceState : PrescheduleState<PrescheduleStatePayload>()
