package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Payment nonce response. */
class PaymentNonceResponseEvent : Event<Any?>()
