/*
 * Lets the map read marker positions and paddings from a state. A single marker is looked up by
 * type, and all markers come back as one map whose keys and positions may be null.
 */
package via.rider.statemachine.states.interfaces

import com.google.android.gms.maps.model.LatLng
import via.rider.components.components.CustomMapView.GeodesicLineAction
import via.rider.model.MarkerType
import via.smvvm.dimensions.DimensionType

/** A state that places trip markers on the map, and the map paddings it needs around them. */
interface MarkersStateInterface {
    /**
     * May return null, so callers must handle a marker type that has no position.
     */
    fun getMarker(markerType: MarkerType): LatLng?
    fun getMarkers(): MutableMap<MarkerType?, LatLng?>?
    fun getMapPadding(dimensionType: DimensionType): Int

    /** Whether the map draws the geodesic line from the origin to the destination. */
    val originDestinationGeodesicLineAction: GeodesicLineAction

    /** Whether the map draws the geodesic line from the origin to the pickup. */
    val originPickupGeodesicLineAction: GeodesicLineAction
}
