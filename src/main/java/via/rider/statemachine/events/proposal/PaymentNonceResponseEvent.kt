package via.rider.statemachine.events.proposal

import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.statemachine.Event

/** Proposal flow event: Payment nonce response. */
class PaymentNonceResponseEvent : Event<PaymentNonceDetails>()
