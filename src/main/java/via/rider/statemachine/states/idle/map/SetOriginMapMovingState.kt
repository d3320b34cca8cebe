package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

/** Set origin map moving. */
open class SetOriginMapMovingState : SetOriginState<IdleStatePayload>(), MapMovingStateInterface
