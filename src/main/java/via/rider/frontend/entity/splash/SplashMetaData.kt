package via.rider.frontend.entity.splash

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * The "splash_metadata" block of the app configuration: which splash layout to show and how. It is
 * stored and read back as JSON, so every key is on both the constructor and the getter.
 */
data class SplashMetaData(
    @JsonProperty("layout_name") @get:JsonProperty("layout_name") val layoutName: String? = null,
    @JsonProperty("show_optional_separator") @get:JsonProperty("show_optional_separator") val showOptionalSeparator: Boolean? = null,
    @JsonProperty("has_pulsing_animation") @get:JsonProperty("has_pulsing_animation") val hasPulsingAnimation: Boolean? = null
) : Serializable
