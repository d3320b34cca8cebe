package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: reset destination. */
class ResetDestinationEvent : Event<Any?>()
