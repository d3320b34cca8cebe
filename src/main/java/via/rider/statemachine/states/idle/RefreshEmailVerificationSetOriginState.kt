package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface

/** Refresh email verification set origin. */
open class RefreshEmailVerificationSetOriginState : IdleState<IdleStatePayload>(), RefreshEmailVerificationStateInterface
