/*
 * Builds the public_transport_select_departure_time event. After the base class's shared
 * parameters, it adds the endpoint and screen as given, then the picked departure's optional time
 * and label, and finally its row.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.repository.entities.PoiEntity

/**
 * The rider picked one of the listed departures; its time, label and row are sent.
 */
class PublicTransportSelectDepartureTimeAnalyticsLog(
    poiEntity: PoiEntity?,
    selectedTimestamp: Long?,
    isOrigin: Boolean,
    responseUuid: String?,
    endpoint: String,
    screen: String,
    departureTimestamp: Long?,
    departureLabel: String?,
    position: Int
) : BasePublicTransportAnalyticsLog(poiEntity, selectedTimestamp, isOrigin, responseUuid) {

    override val name = "public_transport_select_departure_time"

    init {
        addParameter("endpoint", endpoint)
        addParameter("screen", screen)
        addParameter("departure_ts", departureTimestamp?.toString().toParamValue())
        addParameter("departure_label", departureLabel.toParamValue())
        // The row is a plain Int, so it is always sent, unlike the optional departure time and
        // label.
        addParameter("position", position.toString())
    }
}
