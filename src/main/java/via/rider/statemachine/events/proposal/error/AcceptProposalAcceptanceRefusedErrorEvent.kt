package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal acceptance refused error. */
class AcceptProposalAcceptanceRefusedErrorEvent : Event<Any?>()
