package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click add destination suggestion to favorite. */
class ClickAddDestinationSuggestionToFavoriteEvent : Event<Any?>()
