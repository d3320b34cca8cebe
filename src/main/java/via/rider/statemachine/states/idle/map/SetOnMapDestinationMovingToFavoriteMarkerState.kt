package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map destination moving to favorite marker. */
open class SetOnMapDestinationMovingToFavoriteMarkerState : SetDestinationState<IdleStatePayload>(), SetOnMapInterface, MapMovingStateInterface, MovingToFavoriteMarkerInterface
