package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Preschedule payment nonce response. */
class PreschedulePaymentNonceResponseEvent : Event<Any?>()
