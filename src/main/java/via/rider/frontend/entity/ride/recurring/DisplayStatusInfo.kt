/*
 * Jackson-mapped status label with type, text and color; only text can be reassigned after
 * parsing.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty

data class DisplayStatusInfo(
    @JsonProperty("type") val type: String?,
    @JsonProperty("text") var text: String?,
    @JsonProperty("color") val color: String?
)
