package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Get proposal response. */
class GetProposalResponseEvent : Event<Any?>()
