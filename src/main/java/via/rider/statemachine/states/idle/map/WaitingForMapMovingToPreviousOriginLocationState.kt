package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

/** Waiting for map moving to previous origin location. */
open class WaitingForMapMovingToPreviousOriginLocationState : SetOriginState<IdleStatePayload>(), MapMovingStateInterface
