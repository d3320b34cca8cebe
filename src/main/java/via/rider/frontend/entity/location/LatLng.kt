package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A geographic point as the server sends it ("lat", "lng"). Mutable, so a copy can be rounded in place.
 */
data class LatLng @JvmOverloads constructor(
    @JsonProperty("lat") var lat: Double = 0.0,
    @JsonProperty("lng") var lng: Double = 0.0
) : Serializable
