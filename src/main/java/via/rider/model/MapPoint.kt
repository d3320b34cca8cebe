/*
 * Pairs a fixed position with a bearing that stays mutable, so the heading can change while the
 * point cannot.
 */
package via.rider.model

import com.google.android.gms.maps.model.LatLng

/**
 * A point on the map with the heading, in degrees, of what stands there (a van), when known.
 */
class MapPoint @JvmOverloads constructor(val latLng: LatLng, var bearing: Double? = null) {

    override fun toString(): String = "MapPoint(latLng=$latLng, bearing=$bearing)"
}
