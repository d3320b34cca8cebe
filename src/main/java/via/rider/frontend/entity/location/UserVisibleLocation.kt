package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A position shown to the rider (a vehicle's current place): the point, the heading in degrees
 * and whether the map should snap it to the road before showing it.
 */
data class UserVisibleLocation @JsonCreator constructor(
    @JsonProperty("latlng") @get:JsonProperty("latlng") val latlng: LatLng?,
    @JsonProperty("bearing") @get:JsonProperty("bearing") val bearing: Float = 0f,
    @JsonProperty("should_snap") @get:JsonProperty("should_snap") val shouldSnap: Boolean = false
) : Serializable
