package via.rider.frontend.entity.history

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/** A past ride of the rider as the history lists it: its pickup time (epoch seconds), where from and to, how it ended and its price. */
@JsonIgnoreProperties(ignoreUnknown = true)
class HistoryRide @JsonCreator constructor(
    @JsonProperty("pickup_ts") val pickupTs: Long?,
    @JsonProperty("origin") val origin: String?,
    @JsonProperty("destination") val destination: String?,
    @JsonProperty("display_status") val displayStatus: String?,
    @JsonProperty("ride_cost") val rideCost: Double?,
    @JsonProperty("currency") val currency: String?
)
