/*
 * Serializable header for a multi-leg trip: a label, optional text and a zoned time.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class MultiLegHeader(
    @JsonProperty("label") val label: String?,
    @JsonProperty("time") val time: TimeAndZone?,
    @JsonProperty("text") val text: String?,
) : Serializable
