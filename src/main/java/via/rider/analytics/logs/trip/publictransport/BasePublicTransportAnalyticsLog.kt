/*
 * Adds the station, time, trip side and response parameters shared by the public transport line
 * and time events. Subclasses supply the name and add their own parameters after these, since this
 * init runs first.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.analytics.BaseAnalyticsLog
import via.rider.repository.entities.PoiEntity

/**
 * Parameters shared by the public transport station and line logs: the station, the time the
 * rider looks at, the side of the trip and the answer the screen shows.
 */
abstract class BasePublicTransportAnalyticsLog(
    poiEntity: PoiEntity?,
    selectedTimestamp: Long?,
    isOrigin: Boolean,
    responseUuid: String?
) : BaseAnalyticsLog() {

    init {
        addParameter("poi_name", poiEntity?.description.toParamValue())
        // If the station or its location is missing, the whole safe-call chain yields null.
        // Latitude and longitude then reach toParamValue as null, not as text.
        addParameter("poi_lat", poiEntity?.latLng?.latitude?.toString().toParamValue())
        addParameter("poi_lng", poiEntity?.latLng?.longitude?.toString().toParamValue())
        addParameter("selected_ts", selectedTimestamp?.toString().toParamValue())
        addParameter("poi_type", if (isOrigin) "origin" else "destination")
        addParameter("response_uuid", responseUuid.toParamValue())
    }
}
