package via.rider.controllers.googlemap

import android.app.Activity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import via.rider.components.components.CustomMapView
import via.rider.interfaces.controller.MapControllerListener
import via.rider.model.MapZoomChange

/**
 * Owns the map screen's camera controller once the map is ready, tells the attached map view of
 * every camera move, and passes zoom changes on to its zoom listener.
 */
class MapCameraManager(
    activity: Activity,
    googleMap: GoogleMap,
    private val zoomListener: ((Float) -> Unit)? = null
) : MapControllerListener {

    val cameraController: MapCameraController = MapCameraController(activity, googleMap, this, null)

    /** Draws the service's POIs (public-transport stops) as the camera moves. */
    private val poiStyles = MapPoiStyles(activity, googleMap)

    private var mapView: CustomMapView? = null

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
        if (zoom != zoomLevel) {
            zoom = zoomLevel
            zoomListener?.invoke(zoomLevel)
        }
    }

    override fun onMapIdle() {
    }

    override fun onCameraPositionChanged(cameraPosition: CameraPosition) {
        onZoomChanged(cameraPosition.zoom)
        poiStyles.setServiceAreaChecker(null)
    }

    override fun onZoomChanged(zoomChange: MapZoomChange) {
    }
}
