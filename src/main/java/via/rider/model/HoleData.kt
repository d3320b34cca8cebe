package via.rider.model

import com.google.android.gms.maps.model.LatLng
import via.rider.controllers.googlemap.ServicePolygonController
import via.rider.frontend.entity.location.ServicePolyline

/**
 * The service area as seen in the current map bounds: the holes cut in the dimmed world polygon,
 * the boundary polylines to draw and, when known, which kind of area is shown.
 */
data class HoleData @JvmOverloads constructor(
    val holes: List<List<LatLng>>?,
    val polylines: List<ServicePolyline>?,
    val shownArea: ServicePolygonController.ShownArea? = null
)
