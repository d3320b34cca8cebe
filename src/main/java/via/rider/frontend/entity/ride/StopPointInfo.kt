package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** A stop on a ride's route (its id is the route points' stop_point_id) and the name shown for it. */
data class StopPointInfo @JsonCreator constructor(
    @JsonProperty("id") @get:JsonProperty("id") val id: Long,
    @JsonProperty("title") @get:JsonProperty("title") val title: String?
)
