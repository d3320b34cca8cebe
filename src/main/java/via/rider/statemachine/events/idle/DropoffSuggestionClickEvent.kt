package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.statemachine.Event

/** Idle event: dropoff suggestion click. */
class DropoffSuggestionClickEvent : Event<SerializableSuggestion>()
