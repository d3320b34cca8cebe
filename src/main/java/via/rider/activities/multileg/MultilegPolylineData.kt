package via.rider.activities.multileg

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng

/** The points of a multileg route's legs joined in leg order, as shown on the map and kept for zooming to it. */
data class MultilegPolylineData @JsonCreator constructor(
    @JsonProperty("points") @get:JsonProperty("points") val points: List<LatLng>
)
