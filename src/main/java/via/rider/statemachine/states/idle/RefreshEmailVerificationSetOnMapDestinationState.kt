package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Refresh email verification set on map destination. */
open class RefreshEmailVerificationSetOnMapDestinationState : IdleState<IdleStatePayload>(), RefreshEmailVerificationStateInterface, SetOnMapInterface
