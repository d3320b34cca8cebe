package via.rider.statemachine.events.idle

import via.rider.model.SerializableSuggestion
import via.statemachine.Event

/** Idle event: dropoff suggestion manual selection click. */
class DropoffSuggestionManualSelectionClickEvent : Event<SerializableSuggestion>()
