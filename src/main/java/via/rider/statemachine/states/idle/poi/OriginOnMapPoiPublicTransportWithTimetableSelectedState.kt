package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Origin on map poi public transport with timetable selected. */
open class OriginOnMapPoiPublicTransportWithTimetableSelectedState : SetOriginState<IdleStatePayload>(), SetOnMapInterface, IdlePublicTransportationTimetableInterface
