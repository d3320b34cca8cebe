package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click idle remove passenger. */
class ClickIdleRemovePassengerEvent : Event<Any?>()
