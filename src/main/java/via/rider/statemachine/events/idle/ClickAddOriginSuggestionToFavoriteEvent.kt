package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click add origin suggestion to favorite. */
class ClickAddOriginSuggestionToFavoriteEvent : Event<Any?>()
