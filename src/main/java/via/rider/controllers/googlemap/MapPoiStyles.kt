package via.rider.controllers.googlemap

import android.app.Activity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import androidx.lifecycle.LifecycleOwner
import via.rider.ViaRiderApplication
import via.rider.interfaces.ServiceAreaChecker
import via.rider.repository.PoiDataRepository

/**
 * Hides the base map's own points of interest while the app's POI styles are enabled and the
 * camera looks at the service area, so only the service's POI icons are seen there; elsewhere the
 * map keeps its default style. The service's own POIs (PoiDataRepository's, e.g. public-transport
 * stops) are drawn as markers as the camera moves; a tap on one selects it (MapCameraController).
 */
class MapPoiStyles(private val activity: Activity, private val googleMap: GoogleMap?) {

    /**
     * What a POI icon looks like; icons with equal keys share one rendered bitmap.
     */
    data class PoiStyleKey(
        val mainColor: Int?,
        val secondaryColor: Int?,
        val poiType: Any?,
        val iconSize: Int,
        val title: String?,
        val accessibilityStatus: Any?
    )

    init {
        // the POIs may come after the camera settled: they are drawn as they come too
        (activity as? LifecycleOwner)?.let { owner ->
            ViaRiderApplication.getInstance().repositoryManager.poiRepository.favoritePoiListAsync.observe(owner) { drawPois() }
        }
    }

    private var styleEnabled = false
    private var serviceAreaChecker: ServiceAreaChecker? = null
    private var poisHidden = false

    fun setStyleEnabled(enabled: Boolean) {
        styleEnabled = enabled
        applyStyle()
    }

    fun setServiceAreaChecker(checker: ServiceAreaChecker?) {
        serviceAreaChecker = checker
        applyStyle()
        drawPois()
    }

    /** Adds a marker for each POI of the service not drawn yet, and keeps it among the shown ones. */
    private fun drawPois() {
        val map = googleMap ?: return
        for ((latLng, poi) in PoiDataRepository.mapPoiEntities.entries.toList()) {
            if (PoiDataRepository.poiMarkers.containsKey(latLng)) continue
            val marker = map.addMarker(MarkerOptions().position(latLng).title(poi.title)) ?: continue
            PoiDataRepository.poiMarkers[latLng] = marker
            PoiDataRepository.poiLocationsInVisibleRegion.add(latLng)
        }
    }

    private fun applyStyle() {
        val map = googleMap ?: return
        val target = map.cameraPosition?.target
        val inServiceArea = target != null && (serviceAreaChecker?.isWithinServiceArea(target) ?: true)
        val hide = styleEnabled && inServiceArea
        if (hide == poisHidden) return
        poisHidden = hide
        map.setMapStyle(if (hide) MapStyleOptions(HIDE_POIS_STYLE) else null)
    }

    companion object {
        private const val HIDE_POIS_STYLE =
            "[{\"featureType\":\"poi\",\"elementType\":\"all\",\"stylers\":[{\"visibility\":\"off\"}]}]"
    }
}
