package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.statemachine.Event

/** Idle event: click origin suggestion. */
class ClickOriginSuggestionEvent : Event<SerializableSuggestion>()
