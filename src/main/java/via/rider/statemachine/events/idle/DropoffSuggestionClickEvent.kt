package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: dropoff suggestion click. */
class DropoffSuggestionClickEvent : Event<Any?>()
