package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map origin moving to current location. */
open class SetOnMapOriginMovingToCurrentLocationState : SetOriginState<IdleStatePayload>(), SetOnMapInterface, MapMovingStateInterface
