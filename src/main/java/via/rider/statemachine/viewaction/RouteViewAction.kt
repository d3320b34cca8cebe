/*
 * Carries route legs, which may be null, a polyline of points, and whether the map should zoom to
 * the route.
 */
package via.rider.statemachine.viewaction

import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.location.LatLng

class RouteViewAction(
    val legs: List<@JvmSuppressWildcards MultiLeg>?,
    polyline: List<LatLng>,
    shouldZoomOnRoute: Boolean
) {
    private val polyline: List<LatLng>
    val shouldZoomOnRoute: Boolean

    init {
        this.polyline = polyline
        this.shouldZoomOnRoute = shouldZoomOnRoute
    }
}
