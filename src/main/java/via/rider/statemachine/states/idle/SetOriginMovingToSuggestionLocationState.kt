package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

/** Set origin moving to suggestion location. */
open class SetOriginMovingToSuggestionLocationState : SetOriginState<IdleStatePayload>(), MapMovingStateInterface
