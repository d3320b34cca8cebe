/*
 * Bundles a POI id, origin, destination, selected time and walking time, all nullable, with a
 * read-only flag.
 */
package via.rider.uimodel

import com.google.android.gms.maps.model.LatLng

data class PublicTransportTimetableData(
    val poiId: String?,
    val origin: LatLng?,
    val destination: LatLng?,
    val selectedTimestamp: Long?,
    val walkingTimeToWlp: Long?,
    val isReadOnly: Boolean
)
