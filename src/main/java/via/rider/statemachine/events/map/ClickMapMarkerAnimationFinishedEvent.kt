package via.rider.statemachine.events.map

import via.statemachine.Event

/** The map finished moving to a clicked marker. */
class ClickMapMarkerAnimationFinishedEvent : Event<Any?>()
