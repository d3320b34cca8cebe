package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

/** Set origin moving to current location. */
open class SetOriginMovingToCurrentLocationState : SetOriginState<IdleStatePayload>(), MapMovingStateInterface
