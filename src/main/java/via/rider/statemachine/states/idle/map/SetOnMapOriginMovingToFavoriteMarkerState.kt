package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map origin moving to favorite marker. */
open class SetOnMapOriginMovingToFavoriteMarkerState : SetOriginState<IdleStatePayload>(), SetOnMapInterface, MapMovingStateInterface, MovingToFavoriteMarkerInterface
