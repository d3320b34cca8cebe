/*
 * Builds the public_transport_route_impression event with the leg count, the comma-joined leg
 * types (["bus", "train"] gives "bus,train"), and the primary option's id and name. A null id
 * stays null through ?.toString() rather than becoming "null".
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.analytics.BaseAnalyticsLog

/**
 * A public transport route (its legs and the primary option) was shown.
 */
class PublicTransportRouteImpressionAnalyticsLog(
    numberOfLegs: Int,
    legTypes: List<String>,
    primaryOptionId: Long?,
    primaryOptionName: String?
) : BaseAnalyticsLog() {

    override val name = "public_transport_route_impression"

    init {
        addParameter("number_of_legs", numberOfLegs.toString())
        addParameter("leg_types", legTypes.joinToString(","))
        addParameter("primary_option_id", primaryOptionId?.toString().toParamValue())
        addParameter("primary_option_name", primaryOptionName.toParamValue())
    }
}
