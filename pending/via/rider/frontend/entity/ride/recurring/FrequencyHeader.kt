/*
 * Jackson-mapped frequency header read from the JSON keys text, frequency and eta_ts; each field
 * may be null.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.ride.FrequencyType

data class FrequencyHeader(
    @JsonProperty("text") val frequencyStr: String?,
    @JsonProperty("frequency") val frequency: List<FrequencyType>?,
    @JsonProperty("eta_ts") val etaTs: Double?
)
