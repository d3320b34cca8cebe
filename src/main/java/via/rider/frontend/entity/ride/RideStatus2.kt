package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** One tip the rider may give after a ride: its title (the amount shown) and the line under it. */
@JsonIgnoreProperties(ignoreUnknown = true)
class RideStatus2 @JsonCreator constructor(
    @JsonProperty("title") val title: String?,
    @JsonProperty("subtext") val subtext: String?,
    @JsonProperty("amount_cents") val amountCents: Int?
) : Serializable
