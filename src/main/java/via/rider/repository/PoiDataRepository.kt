/*
 * Holds map point-of-interest state as a process-wide singleton. It keeps entities keyed by
 * location, split into on-map and not-on-map maps, the Marker drawn for each location, location
 * lists used to classify markers, and bitmap descriptor caches. updatePoiElements fills the entity
 * maps, the lookups answer marker and tap queries by LatLng, and removeAllMarkers tears the drawn
 * markers down. Only visibleRegion has synchronized accessors; the HashMaps have no locking, and
 * the two location lists are CopyOnWriteArrayList, whose iterators read a snapshot.
 */
package via.rider.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.SphericalUtil
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList
import via.rider.components.map.PoiIconRenderer
import via.rider.controllers.googlemap.MapPoiStyles.PoiStyleKey
import via.rider.infra.utils.ObjectUtils
import via.rider.repository.entities.PoiEntity

object PoiDataRepository {
    var visibleRegion: LatLngBounds? = null
        @Synchronized get
        @Synchronized set

    val colorToBitmapDescriptorMap: MutableMap<Int, BitmapDescriptor> = HashMap()
    val mapPoiEntities = HashMap<LatLng, PoiEntity>()
    private val notOnMapPoiEntities = HashMap<LatLng, PoiEntity>()

    val poiMarkers = HashMap<LatLng, Marker>()
    val poiLocationsInVisibleRegion: MutableList<LatLng> = CopyOnWriteArrayList()
    val mergedMarkersLocations: MutableList<LatLng> = CopyOnWriteArrayList()
    val poiColoredIconBitmapDescriptorMap: MutableMap<PoiStyleKey, BitmapDescriptor> = HashMap()

    // First on-map POI within 50 meters of the given location
	fun getNearbyPoiEntity(latLng: LatLng): PoiEntity? {
        // Distance is great-circle meters from SphericalUtil, so a POI 30 m away matches and one
        // 60 m away does not. HashMap iteration order is unspecified, so with several POIs in
        // range any of them may be returned.
        for (entry in mapPoiEntities) {
            if (SphericalUtil.computeDistanceBetween(entry.key, latLng) <= 50.0) {
                return entry.value
            }
        }
        return null
    }

    fun getPoiEntity(latLng: LatLng): PoiEntity? {
        return if (!mapPoiEntities.isNullOrEmpty()) {
            mapPoiEntities[latLng]
        } else null
    }

    fun isInMergedMarkersLocation(markerPosition: LatLng): Boolean {
        return mergedMarkersLocations.contains(markerPosition)
    }

    /**
     * True only when an on-map entity is stored at exactly this position and its flag is set.
     */
    fun isManuallySelected(markerPosition: LatLng) =
        mapPoiEntities.isNotEmpty() && mapPoiEntities.containsKey(markerPosition) && mapPoiEntities[markerPosition]?.isManuallySelected == true

    fun isMarkerPoi(markerPosition: LatLng) = poiLocationsInVisibleRegion.contains(markerPosition)

    fun removeAllMarkers() {
        poiMarkers.values.forEach { it.remove() }
        poiMarkers.clear()
        // Clearing values() empties the backing maps; the location lists and bitmap caches are
        // left as they are.
        mapPoiEntities.values.clear()
        notOnMapPoiEntities.values.clear()
    }

    fun removeMarker(marker: Marker) {
        marker.remove()
        // The cache entry is found only if it was stored under the marker's current position.
        poiMarkers.remove(marker.position)
    }

    fun updatePoiElements(poiEntityList: List<PoiEntity>) {
        for (poi in poiEntityList) {
            // Entries are added or replaced by exact LatLng and never removed here, so a location
            // already in one map stays there if a later entity for it goes to the other.
            if (poi.isOnMap)
                mapPoiEntities[poi.latLng] = poi
            else
                notOnMapPoiEntities[poi.latLng] = poi
        }
    }

    class PoiBitmapFactory: Serializable {
        private val poiColoredIconBitmapMap = HashMap<PoiStyleKey, Bitmap>()

        private fun getPoiColoredIcon(poiEntity: PoiEntity): PoiStyleKey {
            val poiDescription = poiEntity.shortDescription
            // The title is set only when isTextOnMap holds and the short description is non-empty;
            // otherwise it is null.
            return PoiStyleKey(
                mainColor = ObjectUtils.resolveOrNull { Color.parseColor(poiEntity.mainColor) },
                secondaryColor = ObjectUtils.resolveOrNull { Color.parseColor(poiEntity.secondaryColor) },
                poiType = poiEntity.poiType,
                0,
                title = if (poiEntity.isTextOnMap && !TextUtils.isEmpty(poiDescription))
                    poiDescription
                else null,
                accessibilityStatus = ObjectUtils.resolveOrNull { poiEntity.accessibilityStatus }
            )
        }

        private fun getPoiView(poiEntity: PoiEntity?, context: Context): PoiIconRenderer {
            val icon = PoiIconRenderer(context)
            // poiEntity must not be null; the !! throws NullPointerException otherwise.
            icon.setIcon(poiEntity!!.poiType.iconResId, poiEntity.mainColor)
            icon.setIconBackground(poiEntity.poiType.iconBgResId, poiEntity.secondaryColor)
            return icon
        }

        fun getPoiEntity(latLng: LatLng) =
            when {
                // On-map entities take precedence when the same location is in both maps.
                mapPoiEntities.containsKey(latLng) -> mapPoiEntities.get(latLng)
                notOnMapPoiEntities.containsKey(latLng) -> notOnMapPoiEntities.get(latLng)
                else -> null
            }
    }
}
