package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Proposal response processed. */
class ProposalResponseProcessedEvent : Event<Any?>()
