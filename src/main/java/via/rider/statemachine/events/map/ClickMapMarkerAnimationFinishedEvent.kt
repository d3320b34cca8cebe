package via.rider.statemachine.events.map

import via.rider.statemachine.payload.MarkerClickPayload
import via.statemachine.Event

/** The map finished moving to a clicked marker. */
class ClickMapMarkerAnimationFinishedEvent : Event<MarkerClickPayload>()
