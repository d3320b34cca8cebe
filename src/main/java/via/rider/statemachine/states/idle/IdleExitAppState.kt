package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

/** Idle exit app. */
open class IdleExitAppState : IdleState<IdleStatePayload>()
