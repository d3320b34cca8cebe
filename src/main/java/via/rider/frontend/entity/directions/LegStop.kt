/*
 * Directions stop that holds only an optional location, read by Jackson.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng

data class LegStop(
    @JsonProperty("location") val location: LatLng?
)
