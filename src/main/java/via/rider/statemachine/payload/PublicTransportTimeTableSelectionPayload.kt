package via.rider.statemachine.payload

import via.rider.repository.entities.PoiEntity
import java.io.Serializable

/**
 * A departure the rider picked in a stop's timetable: when to be at the station (ms, null when
 * unknown) and the stop, which becomes the ride's destination.
 */
class PublicTransportTimeTableSelectionPayload(
    val stationArrivalTimestamp: Long?,
    val destinationPoiEntity: PoiEntity?
) : Serializable
