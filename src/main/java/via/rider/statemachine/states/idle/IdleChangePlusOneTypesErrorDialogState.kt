package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

/** Idle change plus one types error dialog. */
open class IdleChangePlusOneTypesErrorDialogState : IdleState<IdleStatePayload>()
