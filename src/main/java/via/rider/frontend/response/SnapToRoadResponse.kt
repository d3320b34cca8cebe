package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.google.SnappedPoint

/** Google's snap-to-road answer: the snapped points in path order. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SnapToRoadResponse(
    @JsonProperty("snappedPoints") var snappedPoints: List<SnappedPoint>? = null
)
