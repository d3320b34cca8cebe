package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface

/** Refresh email verification set destination. */
open class RefreshEmailVerificationSetDestinationState : IdleState<IdleStatePayload>(), RefreshEmailVerificationStateInterface
