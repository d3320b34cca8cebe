package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: destination address suggestions response. */
class DestinationAddressSuggestionsResponseEvent : Event<Any?>()
