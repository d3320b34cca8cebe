package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface

/** Set destination moving to favorite marker. */
open class SetDestinationMovingToFavoriteMarkerState : SetDestinationState<IdleStatePayload>(), MapMovingStateInterface, MovingToFavoriteMarkerInterface
