/*
 * Builds the public_transport_line_details_update_schedule event. It sends everything the line
 * details impression sends, under a new name, with previous_ts added last because this init runs
 * after both parent inits. Here selectedTimestamp is the last constructor parameter, yet it is
 * passed fourth to the parent, so callers must not rely on the parent's argument order.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.repository.entities.PoiEntity

/**
 * A line's stops were loaded again for a time the rider changed: the line details impression's
 * parameters plus the former time.
 */
class PublicTransportLineDetailsUpdateScheduleAnalyticsLog(
    response: GetLineInfoResponse?,
    timetableItem: PublicTransportTimetableItem?,
    poiEntity: PoiEntity?,
    success: Boolean,
    errorMessage: String?,
    isOrigin: Boolean,
    responseUuid: String?,
    previousTimestamp: Long?,
    selectedTimestamp: Long?
) : PublicTransportLineDetailsImpressionAnalyticsLog(
    response, timetableItem, poiEntity, selectedTimestamp, success, errorMessage, isOrigin, responseUuid
) {

    override val name = "public_transport_line_details_update_schedule"

    init {
        addParameter("previous_ts", previousTimestamp?.toString().toParamValue())
    }
}
