package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

/** Set destination map moving. */
open class SetDestinationMapMovingState : SetDestinationState<IdleStatePayload>(), MapMovingStateInterface
