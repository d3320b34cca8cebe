package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click destination out of zone button. */
class ClickDestinationOutOfZoneButtonEvent : Event<Any?>()
