package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface

/** Destination poi public transport with line details selected. */
open class DestinationPoiPublicTransportWithLineDetailsSelectedState : SetDestinationState<IdleStatePayload>(), IdlePublicTransportationLineDetailsInterface
