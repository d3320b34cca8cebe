package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal credit card invalid error. */
class AcceptProposalCreditCardInvalidErrorEvent : Event<Any?>()
