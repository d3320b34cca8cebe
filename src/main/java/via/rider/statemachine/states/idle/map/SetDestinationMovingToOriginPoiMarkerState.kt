package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface

/** Set destination moving to origin poi marker. */
open class SetDestinationMovingToOriginPoiMarkerState : SetDestinationState<IdleStatePayload>(), MapMovingStateInterface, MapMovingToPoiStateInterface
