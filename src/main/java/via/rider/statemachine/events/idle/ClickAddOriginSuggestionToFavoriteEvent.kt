package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.statemachine.Event

/** Idle event: click add origin suggestion to favorite. */
class ClickAddOriginSuggestionToFavoriteEvent : Event<SerializableSuggestion?>()
