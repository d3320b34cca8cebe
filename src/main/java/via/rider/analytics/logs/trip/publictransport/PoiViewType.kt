/*
 * Lists two view kinds, Static and Routing, in this order.
 */
package via.rider.analytics.logs.trip.publictransport

enum class PoiViewType {
	Static, Routing
}
