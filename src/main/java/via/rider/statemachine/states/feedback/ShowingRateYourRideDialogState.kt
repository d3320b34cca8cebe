package via.rider.statemachine.states.feedback

import via.rider.statemachine.states.BaseRiderTripState

/** The rate-your-ride dialog is showing. */
open class ShowingRateYourRideDialogState : BaseRiderTripState<Any?>()
