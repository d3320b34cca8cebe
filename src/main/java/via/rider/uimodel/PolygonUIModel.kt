/*
 * Holds service-area geometry for the map: fill polygons, holes, styled polylines and excluded
 * polygons, with their colors, border width and visibility. Colors are kept as resource ids and
 * turned into color ints only when a Context is passed to the getters. The default border width is
 * read from KioskModeManager each time an instance is built without one.
 */
package via.rider.uimodel

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import maacom.saptco.R
import via.rider.frontend.entity.location.PolylineStyle
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.managers.KioskModeManager

data class PolygonUIModel(
    val polygons: List<List<LatLng>> = emptyList(),
    val holes: List<List<LatLng>> = emptyList(),
    val polylines: List<ServicePolyline> = emptyList(),
    val excludedPolygons: List<List<LatLng>> = emptyList(),
    @ColorRes val colorPolygonFill: Int = R.color.colorDimMap,
    @ColorRes val colorPolyline: Int = R.color.dim_map_border_color,
    @ColorRes val colorExcludedPolygons: Int = R.color.colorOutOfZoneBorder,
    val polylineWidth: Float = KioskModeManager.getPolygonBorderWidth(),
    val isVisible: Boolean = true,
    val styleInfo: Map<String, PolylineStyle>? = mutableMapOf(),
    val isCameraInServiceZone: Boolean = false
) {
    /**
     * Each getter resolves its resource id through ContextCompat.getColor with the caller's
     * Context.
     */
    @ColorInt
    fun getExcludedPolygonsColor(context: Context) = ContextCompat.getColor(context, colorExcludedPolygons)

    @ColorInt
    fun getPolygonFillColor(context: Context) = ContextCompat.getColor(context, colorPolygonFill)

    @ColorInt
    fun getPolylineColor(context: Context) = ContextCompat.getColor(context, colorPolyline)
}
