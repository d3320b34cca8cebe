/*
 * Keeps booking map markers as four maps keyed by MarkerType: options, icons, visibility and
 * positions. The options, icon and position setters ignore null input and keep any earlier entry.
 * The visibility setter always stores its value. Getters return null for absent entries, except
 * visibility, which defaults to false. Because this is a data class, copy() reuses the same map
 * instances, so a copy and its source change together.
 */
package via.rider.uimodel

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import via.rider.model.MarkerType
import via.rider.util.LatLngConverter

data class MarkersViewState(
    val bookingMarkers: MutableMap<MarkerType, MarkerOptions> = mutableMapOf(),
    val bookingMarkersIcons: MutableMap<MarkerType, BitmapDescriptor> = mutableMapOf(),
    val bookingMarkersVisibility: MutableMap<MarkerType, Boolean> = mutableMapOf(),
    val bookingMarkersPositions: MutableMap<MarkerType, LatLng> = mutableMapOf()
) {
    fun setMarkerVisibility(markerType: MarkerType, visible: Boolean) {
        bookingMarkersVisibility[markerType] = visible
    }

    fun isMarkerVisible(markerType: MarkerType): Boolean {
        // A type that was never set counts as hidden.
        return bookingMarkersVisibility[markerType] ?: false
    }

    fun getMarkerIcon(markerType: MarkerType): BitmapDescriptor? {
        return bookingMarkersIcons[markerType]
    }

    fun getMarkerPosition(markerType: MarkerType): LatLng? {
        return bookingMarkersPositions[markerType]
    }

    fun setMarkerPosition(markerType: MarkerType, position: via.rider.frontend.entity.location.LatLng?) {
        // The frontend LatLng is converted to the Maps LatLng. If the conversion gives null, the
        // old position stays.
        LatLngConverter.toMapLatLng(position)?.let {
            bookingMarkersPositions[markerType] = it
        }
    }

    fun setMarkerOptions(markerType: MarkerType, markerOptions: MarkerOptions?) {
        markerOptions?.let {
            bookingMarkers[markerType] = it
        }
    }

    fun setMarkerIcon(markerType: MarkerType, icon: BitmapDescriptor?) {
        icon?.let {
            bookingMarkersIcons[markerType] = it
        }
    }

    fun getMarkerOptions(markerType: MarkerType): MarkerOptions? {
        return bookingMarkers[markerType]
    }
}
