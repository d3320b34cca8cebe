/*
 * Builds the public_transport_manual_select_time event. The base class's station, time, side and
 * response parameters come first. The endpoint and screen follow and are added unchanged, since
 * they cannot be null.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.repository.entities.PoiEntity

/**
 * The rider opened the time picker instead of picking a listed departure.
 */
class PublicTransportManualSelectTimeAnalyticsLog(
    poiEntity: PoiEntity?,
    selectedTimestamp: Long?,
    isOrigin: Boolean,
    responseUuid: String?,
    endpoint: String,
    screen: String
) : BasePublicTransportAnalyticsLog(poiEntity, selectedTimestamp, isOrigin, responseUuid) {

    override val name = "public_transport_manual_select_time"

    init {
        addParameter("endpoint", endpoint)
        addParameter("screen", screen)
    }
}
