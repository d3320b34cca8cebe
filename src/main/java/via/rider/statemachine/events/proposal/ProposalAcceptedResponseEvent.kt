package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Proposal accepted response. */
class ProposalAcceptedResponseEvent : Event<Any?>()
