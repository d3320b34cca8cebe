/*
 * Builds the poi_details_impression event in two shapes. The primary constructor sends only the
 * station's name, coordinates and view type. The secondary constructor delegates to it first, so
 * those parameters come first. It then adds the time asked, trip side, response id, departure
 * count, outcome and error.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.analytics.BaseAnalyticsLog
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.repository.entities.PoiEntity

/**
 * The details of a station were shown, as a plain card ([PoiViewType.Static]) or with its
 * timetable ([PoiViewType.Routing]).
 */
class PoiDetailsImpressionAnalyticsLog(poiEntity: PoiEntity?, viewType: PoiViewType) : BaseAnalyticsLog() {

    override val name = "poi_details_impression"

    init {
        addParameter("poi_name", poiEntity?.description.toParamValue())
        addParameter("poi_lat", poiEntity?.latLng?.latitude?.toString().toParamValue())
        addParameter("poi_lng", poiEntity?.latLng?.longitude?.toString().toParamValue())
        // Sends the enum constant's name in lowercase, so Static becomes "static" and Routing
        // becomes "routing".
        addParameter("view_type", viewType.name.lowercase())
    }

    /** The station's timetable was shown (or failed to load), with the time asked and the side of the trip. */
    constructor(
        response: PublicTransportTimetableResponse?,
        poiEntity: PoiEntity?,
        selectedTimestamp: Long?,
        success: Boolean,
        errorMessage: String?,
        isOrigin: Boolean,
        responseUuid: String?,
        viewType: PoiViewType
    ) : this(poiEntity, viewType) {
        addParameter("selected_ts", selectedTimestamp?.toString().toParamValue())
        addParameter("poi_type", if (isOrigin) "origin" else "destination")
        addParameter("response_uuid", responseUuid.toParamValue())
        // Counts the response items, falling back to 0 when the response or its items are null. A
        // failed load therefore still reports a count of "0".
        addParameter("departures_count", (response?.items?.size ?: 0).toString())
        addParameter("success", success.toString())
        addParameter("error_message", errorMessage.toParamValue())
    }
}
