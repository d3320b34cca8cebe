package via.rider.controllers.googlemap

import android.app.Activity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MapStyleOptions
import via.rider.interfaces.ServiceAreaChecker

/**
 * Hides the base map's own points of interest while the app's POI styles are enabled and the
 * camera looks at the service area, so only the service's POI icons are seen there; elsewhere the
 * map keeps its default style.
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
