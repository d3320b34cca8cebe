package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface

/** Origin poi public transport with timetable selected. */
open class OriginPoiPublicTransportWithTimetableSelectedState : SetOriginState<IdleStatePayload>(), IdlePublicTransportationTimetableInterface
