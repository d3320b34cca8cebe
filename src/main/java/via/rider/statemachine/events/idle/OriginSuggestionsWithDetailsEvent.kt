package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: origin suggestions with details. */
class OriginSuggestionsWithDetailsEvent : Event<Any?>()
