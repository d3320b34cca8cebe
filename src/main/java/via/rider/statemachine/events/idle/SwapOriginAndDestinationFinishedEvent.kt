package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: swap origin and destination finished. */
class SwapOriginAndDestinationFinishedEvent : Event<Any?>()
