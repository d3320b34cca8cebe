package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Destination on map poi marker selected. */
open class DestinationOnMapPoiMarkerSelectedState : SetDestinationState<IdleStatePayload>(), SetOnMapInterface
