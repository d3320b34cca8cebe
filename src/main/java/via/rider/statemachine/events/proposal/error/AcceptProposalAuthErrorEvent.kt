package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal auth error. */
class AcceptProposalAuthErrorEvent : Event<Any?>()
