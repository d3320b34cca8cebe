package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Refresh email verification set on map origin. */
open class RefreshEmailVerificationSetOnMapOriginState : IdleState<IdleStatePayload>(), RefreshEmailVerificationStateInterface, SetOnMapInterface
