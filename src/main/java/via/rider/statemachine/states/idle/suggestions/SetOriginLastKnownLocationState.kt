package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState

/** Set origin last known location. */
open class SetOriginLastKnownLocationState : SetOriginState<IdleStatePayload>()
