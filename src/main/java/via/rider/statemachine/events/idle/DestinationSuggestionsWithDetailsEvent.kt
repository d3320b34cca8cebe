package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: destination suggestions with details. */
class DestinationSuggestionsWithDetailsEvent : Event<Any?>()
