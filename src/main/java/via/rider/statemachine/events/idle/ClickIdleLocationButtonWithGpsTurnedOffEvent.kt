package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click idle location button with gps turned off. */
class ClickIdleLocationButtonWithGpsTurnedOffEvent : Event<Any?>()
