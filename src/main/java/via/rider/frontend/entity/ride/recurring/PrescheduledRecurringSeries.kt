package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** A booked series of prescheduled rides (one ride, or a recurring one), known by its id. */
@JsonIgnoreProperties(ignoreUnknown = true)
class PrescheduledRecurringSeries(
    @JsonProperty("id") val id: Long? = null,
) : Serializable
