package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

/** Set destination moving to suggestion location. */
open class SetDestinationMovingToSuggestionLocationState : SetDestinationState<IdleStatePayload>(), MapMovingStateInterface
