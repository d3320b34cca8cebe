package via.rider.statemachine.states.feedback

import via.rider.statemachine.states.BaseRiderTripState

/** Asking the server for the details of the ride to rate. */
open class RequestingRateYourRideDetailsState : BaseRiderTripState<Any?>()
