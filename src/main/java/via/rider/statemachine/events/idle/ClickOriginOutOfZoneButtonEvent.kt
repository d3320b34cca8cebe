package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click origin out of zone button. */
class ClickOriginOutOfZoneButtonEvent : Event<Any?>()
