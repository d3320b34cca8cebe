package via.rider.statemachine.states

/** The app version is no longer supported: the rider is sent to the store. */
open class ForceUpdateGoToStoreState<P> : BaseRiderTripState<P>()
