package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click destination suggestion. */
class ClickDestinationSuggestionEvent : Event<Any?>()
