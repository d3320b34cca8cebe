package via.rider.statemachine.states.loading

import via.rider.statemachine.states.BaseRiderTripState

/** The map is loading: the machine's first state. */
open class MapLoadingState : BaseRiderTripState<Any?>()
