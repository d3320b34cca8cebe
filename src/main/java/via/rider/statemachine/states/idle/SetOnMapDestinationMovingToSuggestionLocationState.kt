package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map destination moving to suggestion location. */
open class SetOnMapDestinationMovingToSuggestionLocationState : SetDestinationState<IdleStatePayload>(), SetOnMapInterface, MapMovingStateInterface
