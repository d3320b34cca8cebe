package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Destination on map poi public transport with timetable selected. */
open class DestinationOnMapPoiPublicTransportWithTimetableSelectedState : SetDestinationState<IdleStatePayload>(), SetOnMapInterface, IdlePublicTransportationTimetableInterface
