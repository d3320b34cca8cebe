package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * One reason for a trip the rider may give when booking: the code the server keeps and the text
 * the rider reads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TravelReason(
    @JsonProperty("travel_reason_type") val travelReasonType: String? = null,
    @JsonProperty("travel_reason_text") val travelReasonText: String = ""
) : Serializable
