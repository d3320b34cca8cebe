/*
 * Builds the public_transport_timetable_update_schedule event for a timetable reloaded at a new
 * time. The base class sends the new time as selected_ts. This init adds the former time as
 * previous_ts, then the departure count and the outcome. It mirrors the line details update but
 * counts departures instead of stops.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.repository.entities.PoiEntity

/**
 * A station's timetable was loaded again for a time the rider changed: the former and new times,
 * how many departures came back, and whether it worked (with the error shown when not).
 */
class PublicTransportTimetableUpdateScheduleAnalyticsLog(
    response: PublicTransportTimetableResponse?,
    poiEntity: PoiEntity?,
    success: Boolean,
    errorMessage: String?,
    isOrigin: Boolean,
    responseUuid: String?,
    previousTimestamp: Long?,
    selectedTimestamp: Long?
) : BasePublicTransportAnalyticsLog(poiEntity, selectedTimestamp, isOrigin, responseUuid) {

    override val name = "public_transport_timetable_update_schedule"

    init {
        addParameter("previous_ts", previousTimestamp?.toString().toParamValue())
        // Falls back to 0 when there is no response or no items.
        addParameter("departures_count", (response?.items?.size ?: 0).toString())
        addParameter("success", success.toString())
        addParameter("error_message", errorMessage.toParamValue())
    }
}
