package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click idle add passenger. */
class ClickIdleAddPassengerEvent : Event<Any?>()
