package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Polyline style configuration for rendering paths on the map.
 *
 * @property thickness Thickness of the polyline on different platforms.
 * @property pattern Pattern used to render the polyline (e.g., [PolylinePattern.DOT]).
 * @property color Color of the polyline.
 * @property zoomLevel Zoom level of the polyline.
 * @constructor Creates a new instance of class [PolylineStyle].
 */
data class PolylineStyle @JsonCreator constructor(
    @JsonProperty("thickness") val thickness: Thickness?,
    @JsonProperty("pattern") val pattern: String?,
    @JsonProperty("color") val color: String?,
    @JsonProperty("zoom_level") val zoomLevel: Int?
) {
    /**
     * Pattern types for polyline rendering.
     */
    enum class PolylinePattern {
        /**
         * The pattern field is a plain String, so a value outside these names deserializes without
         * error; match against name when mapping.
         */
        SOLID,
        /**
         * Dotted rendering, the example named in the class documentation for pattern.
         */
        DOT
    }
}
