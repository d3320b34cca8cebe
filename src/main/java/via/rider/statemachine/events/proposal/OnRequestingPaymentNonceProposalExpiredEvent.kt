package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On requesting payment nonce proposal expired. */
class OnRequestingPaymentNonceProposalExpiredEvent : Event<Any?>()
