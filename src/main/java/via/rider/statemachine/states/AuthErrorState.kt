package via.rider.statemachine.states

/** A request failed for lack of valid credentials; the payload is that error. */
open class AuthErrorState : BaseRiderTripState<Exception>()
