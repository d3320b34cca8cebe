package via.rider.activities.multileg

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng

/**
 * The points of a multi-leg route joined in leg order, as MultilegPolylineRepository stores them.
 */
data class MultilegPolylineData(
    @JsonProperty("polyline_points") val polylinePoints: List<LatLng> = emptyList()
)
