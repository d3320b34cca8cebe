package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

/** Origin map ready and moving. */
open class OriginMapReadyAndMovingState : SetOriginState<IdleStatePayload>(), MapMovingStateInterface
