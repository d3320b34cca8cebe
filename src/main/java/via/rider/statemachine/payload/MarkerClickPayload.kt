/*
 * Payload for a marker tap: type and subtype are required, while marker, poi and favorite default
 * to null.
 */
package via.rider.statemachine.payload

import com.google.android.gms.maps.model.Marker
import via.rider.model.SerializableFavorite
import via.rider.repository.entities.PoiEntity

data class MarkerClickPayload(
    val markerType: MapMarkerType,
    val markerSubType: Int,
    val marker: Marker? = null,
    val poi: PoiEntity? = null,
    val favorite: SerializableFavorite? = null
)
