/*
 * Wires a GoogleMap to a MapCameraController that reports back through this class as its
 * MapControllerListener. Each camera position change updates the cached zoom, notifying
 * zoomListener only when the value changes, and re-applies POI styling. showLine keeps at most one
 * line polyline on the map at a time. The map view is optional and can be attached and detached
 * while the camera controller lives on.
 */
package via.rider.controllers.googlemap

import android.app.Activity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import maacom.saptco.R
import via.rider.components.components.CustomMapView
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.interfaces.controller.MapControllerListener
import via.rider.model.MapZoomChange

/**
 * Owns the map screen's camera controller once the map is ready, tells the attached map view of
 * every camera move, and passes zoom changes on to its zoom listener.
 */
class MapCameraManager(
    private val activity: Activity,
    private val googleMap: GoogleMap,
    private val zoomListener: ((Float) -> Unit)? = null
) : MapControllerListener {

    /**
     * Built at construction with this class as its listener, so callbacks can arrive as soon as
     * the controller moves the camera.
     */
    val cameraController: MapCameraController = MapCameraController(activity, googleMap, this, null)

    /** Draws the service's POIs (public-transport stops) as the camera moves. */
    private val poiStyles = MapPoiStyles(activity, googleMap)

    private var mapView: CustomMapView? = null

    /** The public-transport line whose details are shown, as drawn. */
    private var line: Polyline? = null

    /** Draws [lineInfo]'s path (its stops' paths joined) in [color] in place of the line drawn before; null only removes that. */
    fun showLine(lineInfo: GetLineInfoResponse?, color: Int) {
        // The old polyline is removed first, so a null or empty lineInfo only clears the map.
        line?.remove()
        line = lineInfo?.takeUnless { it.isEmpty }?.let { info ->
            googleMap.addPolyline(PolylineOptions().addAll(info.polylines.map { it.googleStyleLatLng }).color(color)
                .width(activity.resources.getDimension(R.dimen.polyline_width)))
        }
    }

    /** The zoom level of the last camera position seen; NaN before the first. */
    var zoom: Float = Float.NaN
        private set

    fun attachMapView(mapView: CustomMapView?) {
        this.mapView = mapView
        mapView?.let(cameraController::addCameraListener) // the view reports the camera's moves to the state machine
    }

    fun detachMapView() {
        mapView = null
    }

    /** Told by the map view when the rider zooms it. */
    fun onZoomChanged(zoomLevel: Float) {
        // NaN equals nothing, so the first zoom always notifies. Example: NaN to 12 notifies, 12
        // to 12 does not.
        if (zoom != zoomLevel) {
            zoom = zoomLevel
            zoomListener?.invoke(zoomLevel)
        }
    }

    override fun onMapIdle() {
    }

    override fun onCameraPositionChanged(cameraPosition: CameraPosition) {
        onZoomChanged(cameraPosition.zoom)
        // With a null checker, applyStyle counts any camera target as inside the service area, and
        // drawPois adds markers for POIs that arrived since the last call.
        poiStyles.setServiceAreaChecker(null)
    }

    override fun onZoomChanged(zoomChange: MapZoomChange) {
    }
}
