package via.rider.statemachine.states.interfaces

/** A state that refreshes the email verification before going on. */
interface RefreshEmailVerificationStateInterface
