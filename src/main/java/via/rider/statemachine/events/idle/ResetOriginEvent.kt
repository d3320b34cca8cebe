package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: reset origin. */
class ResetOriginEvent : Event<Any?>()
