package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

/** Destination map ready and moving. */
open class DestinationMapReadyAndMovingState : SetDestinationState<IdleStatePayload>(), MapMovingStateInterface
