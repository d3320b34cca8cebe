package via.rider.frontend.entity.google

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng

/** A point moved onto the nearest road, with the index of the path point it came from. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SnappedPoint(
    @JsonProperty("location") var location: LatLng? = null,
    @JsonProperty("originalIndex") var originalIndex: Int? = null,
    @JsonProperty("placeId") var placeId: String? = null
)
