/*
 * Builds the public_transport_line_details_impression event. The base class adds the station,
 * time, side and response parameters first. This init then adds the line's id and label, the
 * departure time, the stop count and the outcome. The class is open so the update-schedule event
 * can reuse all of it under another name.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.repository.entities.PoiEntity

/**
 * A line's stops were shown for the departure the rider opened: the line, its label, how many
 * stops came back, and whether it worked (with the error shown when not).
 */
open class PublicTransportLineDetailsImpressionAnalyticsLog(
    response: GetLineInfoResponse?,
    timetableItem: PublicTransportTimetableItem?,
    poiEntity: PoiEntity?,
    selectedTimestamp: Long?,
    success: Boolean,
    errorMessage: String?,
    isOrigin: Boolean,
    responseUuid: String?
) : BasePublicTransportAnalyticsLog(poiEntity, selectedTimestamp, isOrigin, responseUuid) {

    override val name = "public_transport_line_details_impression"

    init {
        addParameter("line_id", timetableItem?.lineId.toParamValue())
        // The label is taken from the timetable item's footer.
        addParameter("line_label", timetableItem?.footer.toParamValue())
        // Sent as milliseconds in a decimal string, or as null when there is no timetable item.
        addParameter("departure_ts", timetableItem?.fromTimestampInMillis?.toString().toParamValue())
        // Falls back to 0 when the response or its stops are null.
        addParameter("stops_count", (response?.stops?.size ?: 0).toString())
        addParameter("success", success.toString())
        addParameter("error_message", errorMessage.toParamValue())
    }
}
