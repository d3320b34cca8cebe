package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** The running fare of a metered ride: the amount so far, as text, and its currency. */
@JsonIgnoreProperties(ignoreUnknown = true)
class PersonalMeter @JsonCreator constructor(
    @JsonProperty("meter") val meter: String?,
    @JsonProperty("currency") val currency: String?
) : Serializable
