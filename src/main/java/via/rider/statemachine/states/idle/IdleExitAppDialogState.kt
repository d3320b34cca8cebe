package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

/** Idle exit app dialog. */
open class IdleExitAppDialogState : IdleState<IdleStatePayload>()
