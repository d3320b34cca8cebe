package via.rider.statemachine.states.loading

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.BaseRiderTripState

/** The map is loading: the machine's first state. Its payload gathers what the idle screen starts with. */
open class MapLoadingState : BaseRiderTripState<IdleStatePayload>()
