package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface

/** Destination poi public transport with timetable selected. */
open class DestinationPoiPublicTransportWithTimetableSelectedState : SetDestinationState<IdleStatePayload>(), IdlePublicTransportationTimetableInterface
