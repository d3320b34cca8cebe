package via.rider.statemachine.events.map

import via.statemachine.Event

/** The map move after the POI selection was dismissed was cancelled. */
class ClickDismissPoiSelectionAnimationCanceledEvent : Event<Any?>()
