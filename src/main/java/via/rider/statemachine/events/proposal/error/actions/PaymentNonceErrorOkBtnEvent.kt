package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Payment nonce error ok btn. */
class PaymentNonceErrorOkBtnEvent : Event<Any?>()
