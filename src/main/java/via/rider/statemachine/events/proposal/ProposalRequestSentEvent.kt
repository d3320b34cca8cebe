package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Proposal request sent. */
class ProposalRequestSentEvent : Event<Any?>()
