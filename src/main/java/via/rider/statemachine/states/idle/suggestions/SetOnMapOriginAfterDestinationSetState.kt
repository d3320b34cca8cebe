package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map origin after destination set. */
open class SetOnMapOriginAfterDestinationSetState : SetOriginState<IdleStatePayload>(), SetOnMapInterface
