package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

/** Set destination moving to dropoff suggestion location. */
open class SetDestinationMovingToDropoffSuggestionLocationState : SetDestinationState<IdleStatePayload>(), MapMovingStateInterface
