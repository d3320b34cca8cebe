/*
 * Holds a style string and points, plus a map Polyline attached later.
 */
package via.rider.frontend.entity.location

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline

data class ServicePolyline(
    val style: String?,
    val polylineBounds: List<LatLng>
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var polyline: Polyline? = null

    /**
     * Has no effect while polyline is still null.
     */
    fun setVisible(visible: Boolean) {
        polyline?.isVisible = visible
    }
}
