package via.rider.statemachine.states.accepted

import via.rider.statemachine.states.BaseRiderTripState

/** The proposal was accepted; waiting for the heartbeat that confirms the ride. */
open class WaitingForAcceptedHBState : BaseRiderTripState<Any?>()
