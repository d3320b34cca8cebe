package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click set on map. */
class ClickSetOnMapEvent : Event<Any?>()
