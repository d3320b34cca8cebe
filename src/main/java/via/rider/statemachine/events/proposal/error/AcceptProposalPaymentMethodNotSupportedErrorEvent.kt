package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal payment method not supported error. */
class AcceptProposalPaymentMethodNotSupportedErrorEvent : Event<Any?>()
