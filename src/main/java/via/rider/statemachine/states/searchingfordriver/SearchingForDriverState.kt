package via.rider.statemachine.states.searchingfordriver

import via.rider.statemachine.states.BaseRiderTripState

/** The ride was booked and a driver is searched for. */
open class SearchingForDriverState : BaseRiderTripState<Any?>()
