package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.CorePayloadHolder
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.interfaces.IdleStateInterface

/** An idle state: the rider sets the origin or the destination. */
open class IdleState<P : CorePayloadHolder> : BaseRiderTripState<P>(), IdleStateInterface
