package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click swap origin and destination. */
class ClickSwapOriginAndDestinationEvent : Event<Any?>()
