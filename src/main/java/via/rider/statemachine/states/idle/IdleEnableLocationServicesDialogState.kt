package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

/** Idle enable location services dialog. */
open class IdleEnableLocationServicesDialogState : IdleState<IdleStatePayload>()
