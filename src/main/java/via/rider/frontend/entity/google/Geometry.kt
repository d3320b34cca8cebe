/*
 * Holds where a geocoded place lies and how precise that point is. Both stay null when Google's
 * JSON lacks them, and other geometry keys are skipped.
 */
package via.rider.frontend.entity.google

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng
import java.io.Serializable

/** Where a geocoded place lies ("location") and how exact that point is ("location_type"). */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Geometry(
    @JsonProperty("location") var location: LatLng? = null,
    @JsonProperty("location_type") var locationType: GoogleLocationType? = null
) : Serializable {

    /** Google's precision of a geocoded point, from an exact address to an approximate area. */
    enum class GoogleLocationType {
        /**
         * Jackson matches location_type to these names exactly; under its default settings any
         * other string fails the read.
         */
        ROOFTOP, RANGE_INTERPOLATED, GEOMETRIC_CENTER, APPROXIMATE
    }
}
