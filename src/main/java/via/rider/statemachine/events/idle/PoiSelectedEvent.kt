package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: poi selected. */
class PoiSelectedEvent : Event<Any?>()
