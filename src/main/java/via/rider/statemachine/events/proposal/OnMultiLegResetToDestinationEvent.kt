package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On multi leg reset to destination. */
class OnMultiLegResetToDestinationEvent : Event<Any?>()
