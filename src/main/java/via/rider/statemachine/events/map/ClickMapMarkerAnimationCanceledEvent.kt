package via.rider.statemachine.events.map

import via.statemachine.Event

/** The map move to a clicked marker was cancelled. */
class ClickMapMarkerAnimationCanceledEvent : Event<Any?>()
