package via.rider.infra.entity.announcement

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * What an announcement button's action works on: the prescheduled ride that a cancel button cancels.
 */
data class AnnouncementButtonActionData(
    @JsonProperty("prescheduled_ride_id") val prescheduledRideId: Long? = null
) : Serializable
