package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click origin suggestion. */
class ClickOriginSuggestionEvent : Event<Any?>()
