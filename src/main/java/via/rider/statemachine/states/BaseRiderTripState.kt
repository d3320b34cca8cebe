package via.rider.statemachine.states

import via.statemachine.State

/** Base of every state of the rider's trip flow. */
abstract class BaseRiderTripState<P> : State<P>()
