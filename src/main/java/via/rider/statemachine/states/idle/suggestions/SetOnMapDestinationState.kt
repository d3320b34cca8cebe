package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map destination. */
open class SetOnMapDestinationState : SetDestinationState<IdleStatePayload>(), SetOnMapInterface
