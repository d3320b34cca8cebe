package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal auth error. */
class GetProposalAuthErrorEvent : Event<Any?>()
