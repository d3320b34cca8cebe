package via.rider.frontend.entity.location.poi

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Wheelchair boarding information
 *
 * @property status Wheelchair boarding status.
 * @property description Wheelchair boarding description.
 * @property url Wheelchair boarding scheme url.
 *
 * @constructor Creates Wheelchair boarding instance.
 */
data class WheelchairBoarding(
    @JsonProperty("status") val status: StationAccessibilityStatus?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("url") val url: String?,
) : Serializable
