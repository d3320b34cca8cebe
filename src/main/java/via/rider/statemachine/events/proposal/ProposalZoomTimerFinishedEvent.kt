package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Proposal zoom timer finished. */
class ProposalZoomTimerFinishedEvent : Event<Any?>()
