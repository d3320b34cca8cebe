/*
 * A coordinate pair that Jackson reads under either key spelling and that can be turned into the
 * maps library's point on demand. Jackson builds it through the annotated constructor, and client
 * code can also use the no-argument one. isValid is the check to run before using a value that may
 * never have been filled in.
 */
package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A geographic point as the server sends it ("lat", "lng"; Google's roads service says "latitude", "longitude"). Mutable, so a copy can be rounded in place.
 */
data class LatLng @JsonCreator constructor(
    @JsonProperty("lat") @JsonAlias("latitude") var lat: Double,
    @JsonProperty("lng") @JsonAlias("longitude") var lng: Double
) : Serializable {
    /**
     * Yields 0,0, which isValid rejects, so a point built this way is invalid until both fields
     * are set.
     */
    constructor() : this(0.0, 0.0)

    /** The same point as the maps library's LatLng. */
    @get:JsonIgnore
    val googleStyleLatLng: com.google.android.gms.maps.model.LatLng
        get() = com.google.android.gms.maps.model.LatLng(lat, lng)

    /** Whether this is a real point on the globe: within range and not the unset 0,0. */
    @JsonIgnore
    fun isValid(): Boolean = lat in -90.0..90.0 && lng in -180.0..180.0 && !(lat == 0.0 && lng == 0.0)
}
