package via.rider.statemachine.events

import via.rider.frontend.error.AuthError
import via.statemachine.Event

/** A request failed because the rider's credentials were refused; carries the [AuthError]. */
class AuthErrorEvent : Event<AuthError>()
