package via.rider.statemachine.events.map

import via.statemachine.Event

/** The map finished moving back after the POI selection was dismissed. */
class ClickDismissPoiSelectionAnimationFinishedEvent : Event<Any?>()
