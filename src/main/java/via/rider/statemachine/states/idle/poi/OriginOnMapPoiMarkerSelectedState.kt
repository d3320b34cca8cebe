package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Origin on map poi marker selected. */
open class OriginOnMapPoiMarkerSelectedState : SetOriginState<IdleStatePayload>(), SetOnMapInterface
