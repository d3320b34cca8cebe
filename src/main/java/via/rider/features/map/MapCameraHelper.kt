/*
 * Thin wrapper that passes a point list, which may contain nulls, and a padding straight to the
 * camera controller's zoomToPoints.
 */
package via.rider.features.map

import via.rider.controllers.googlemap.MapCameraController
import via.rider.frontend.entity.location.LatLng

class MapCameraHelper(private val mapCameraController: MapCameraController) {

    fun moveCameraToBounds(latLngList: List<LatLng?>, padding: Int) {
        mapCameraController.zoomToPoints(latLngList, padding)
    }
}
