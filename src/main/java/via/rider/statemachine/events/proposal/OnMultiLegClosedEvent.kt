package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On multi leg closed. */
class OnMultiLegClosedEvent : Event<Any?>()
