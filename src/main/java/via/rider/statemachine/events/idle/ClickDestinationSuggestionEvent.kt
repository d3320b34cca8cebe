package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.statemachine.Event

/** Idle event: click destination suggestion. */
class ClickDestinationSuggestionEvent : Event<SerializableSuggestion>()
