/*
 * Moves the map camera so the vertices of every permitted service polygon are in view. It gathers
 * their points and hands them to a MapCameraHelper built around the given controller.
 */
package via.rider.features.subservices.usecase

import via.rider.controllers.googlemap.MapCameraController
import via.rider.features.map.MapCameraHelper
import via.rider.frontend.entity.location.LatLng
import via.rider.repository.PolygonsRepository

class PolygonCameraFitter(
    mapCameraController: MapCameraController,
    private val polygonsRepository: PolygonsRepository,
    private val zoomLevel: Int,
) {
    private val cameraFitter = MapCameraHelper(
        mapCameraController = mapCameraController
    )

    fun fitCameraToServiceAreas() {
        cameraFitter.moveCameraToBounds(
            latLngList = mutableSetOf<LatLng>().apply {
                // The set passes a vertex shared by two polygons only once, and zoomLevel is
                // passed as the padding.
                polygonsRepository.permittedAreas.forEach { servicePolygon ->
                    addAll(servicePolygon.latLngList)
                }
            }.toList(),
            padding = zoomLevel
        )
    }
}
