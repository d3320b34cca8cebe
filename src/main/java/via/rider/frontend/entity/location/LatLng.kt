package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A geographic point as the server sends it ("lat", "lng"). Mutable, so a copy can be rounded in place.
 */
data class LatLng @JsonCreator constructor(
    @JsonProperty("lat") var lat: Double,
    @JsonProperty("lng") var lng: Double
) : Serializable {
    constructor() : this(0.0, 0.0)
}
