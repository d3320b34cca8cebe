/*
 * Serializable price entry whose label, price and description are all kept as strings.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Each field defaults to null, so Kotlin callers can leave out any of them.
 */
data class TripPrice @JsonCreator constructor(
    @JsonProperty("label") val label: String? = null,
    @JsonProperty("price") val price: String? = null,
    @JsonProperty("description") val description: String? = null,
) : Serializable
