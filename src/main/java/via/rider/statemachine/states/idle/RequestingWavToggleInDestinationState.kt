package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

/** Requesting wav toggle in destination. */
open class RequestingWavToggleInDestinationState : IdleState<IdleStatePayload>()
