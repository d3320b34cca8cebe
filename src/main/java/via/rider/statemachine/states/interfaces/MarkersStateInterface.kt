package via.rider.statemachine.states.interfaces

import com.google.android.gms.maps.model.LatLng
import via.rider.model.MarkerType
import via.smvvm.dimensions.DimensionType

/** A state that places trip markers on the map, and the map paddings it needs around them. */
interface MarkersStateInterface {
    fun getMarker(markerType: MarkerType): LatLng?
    fun getMarkers(): MutableMap<MarkerType?, LatLng?>?
    fun getMapPadding(dimensionType: DimensionType): Int
}
