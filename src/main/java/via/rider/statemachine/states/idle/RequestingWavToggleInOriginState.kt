package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

/** Requesting wav toggle in origin. */
open class RequestingWavToggleInOriginState : IdleState<IdleStatePayload>()
