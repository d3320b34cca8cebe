package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface

/** Origin poi public transport with line details selected. */
open class OriginPoiPublicTransportWithLineDetailsSelectedState : SetOriginState<IdleStatePayload>(), IdlePublicTransportationLineDetailsInterface
