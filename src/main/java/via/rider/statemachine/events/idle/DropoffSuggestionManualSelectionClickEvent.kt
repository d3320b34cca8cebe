package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: dropoff suggestion manual selection click. */
class DropoffSuggestionManualSelectionClickEvent : Event<Any?>()
