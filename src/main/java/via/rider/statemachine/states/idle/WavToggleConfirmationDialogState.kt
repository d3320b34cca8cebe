package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

/** Wav toggle confirmation dialog. */
open class WavToggleConfirmationDialogState : IdleState<IdleStatePayload>()
