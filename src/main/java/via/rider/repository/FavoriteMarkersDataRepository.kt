/*
 * One process-wide object holds the list of map markers and a map from marker id to favorite. Both
 * are filled from outside this object, and only removeFavoriteMarkers empties them, after taking
 * each marker off the map.
 */
package via.rider.repository

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import via.rider.interfaces.ServiceAreaChecker
import via.rider.model.SerializableFavorite

/**
 * The favorite markers on the map and the favorite behind each (keyed by marker id), shared by
 * the marker and camera controllers.
 */
object FavoriteMarkersDataRepository {

    val favoriteMarkers: MutableList<Marker> = ArrayList()

    val favoritesMarkersType: MutableMap<String, SerializableFavorite> = HashMap()

    fun isMarkerFavorite(position: LatLng): Boolean = favoriteMarkers.any { it.position == position }

    /**
     * Looks up the marker's own id first. Failing that, a kept marker at the same position lends
     * its favorite, so a marker object recreated at a known spot still resolves.
     */
    fun getFavoriteByMaker(marker: Marker): SerializableFavorite? =
        favoritesMarkersType[marker.id]
            ?: favoriteMarkers.firstOrNull { it.position == marker.position }?.let { favoritesMarkersType[it.id] }

    /** Shows only the favorites inside the service area; with no checker every favorite shows. */
    fun updateMarkersOnCameraChange(serviceAreaChecker: ServiceAreaChecker?) {
        for (marker in favoriteMarkers) {
            marker.isVisible = serviceAreaChecker?.isWithinServiceArea(marker.position) ?: true
        }
    }

    fun removeFavoriteMarkers() {
        favoriteMarkers.forEach { it.remove() }
        favoriteMarkers.clear()
        favoritesMarkersType.clear()
    }
}
