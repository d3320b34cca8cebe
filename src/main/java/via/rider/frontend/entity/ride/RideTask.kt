package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * The pickup or the drop-off of a ride: where, when (etaTime, epoch seconds), how long until it
 * is done (seconds), the ETA text for the screen and how far the rider walks to it.
 */
data class RideTask(
    @JsonProperty("location") @get:JsonProperty("location") val location: RideLocation? = null,
    @JsonProperty("eta_time") @get:JsonProperty("eta_time") val etaTime: Long? = null,
    @JsonProperty("time_to_completion") @get:JsonProperty("time_to_completion") val timeToCompletion: Double? = null,
    @JsonProperty("eta_description") @get:JsonProperty("eta_description") val etaDescription: String? = null,
    @JsonProperty("walking_distance_in_meters") @get:JsonProperty("walking_distance_in_meters") val walkingDistanceInMeters: Int? = null
) : Serializable
