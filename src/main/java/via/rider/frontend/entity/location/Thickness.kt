package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Thickness configuration for polylines on different platforms.
 *
 * @property googleMaps Thickness for display on Android.
 * @constructor Creates a new instance of class [Thickness].
 */
data class Thickness(
    @JsonProperty("google_maps_android") val googleMaps: Int?
)
