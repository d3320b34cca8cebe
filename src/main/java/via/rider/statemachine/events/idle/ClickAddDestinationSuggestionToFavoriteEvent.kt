package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.statemachine.Event

/** Idle event: click add destination suggestion to favorite. */
class ClickAddDestinationSuggestionToFavoriteEvent : Event<SerializableSuggestion?>()
