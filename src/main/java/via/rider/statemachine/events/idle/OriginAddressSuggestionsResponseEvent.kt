package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: origin address suggestions response. */
class OriginAddressSuggestionsResponseEvent : Event<Any?>()
