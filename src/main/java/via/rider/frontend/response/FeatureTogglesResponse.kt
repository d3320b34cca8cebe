package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/**
 * The feature toggles of the city, by name: each value is a flag or a number (such as a maximum
 * count). The toggle repository stores the response and reads single toggles through [isEnabled]
 * and [getInt].
 */
class FeatureTogglesResponse @JsonCreator constructor(
    @JsonProperty("uuid") @get:JsonProperty("uuid") val uuid: String?,
    @JsonProperty("feature_toggles") @get:JsonProperty("feature_toggles") val featureToggles: Map<String, Any?>?
) : BaseResponse(uuid) {

    /** True only when the toggle is present and true (or a non-zero number). */
    @JsonIgnore
    fun isEnabled(name: String): Boolean = when (val value = featureToggles?.get(name)) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value.equals("true", ignoreCase = true)
        else -> false
    }

    /** The toggle as a whole number, or [defaultValue] when missing or not a number. */
    @JsonIgnore
    fun getInt(name: String, defaultValue: Int): Int = when (val value = featureToggles?.get(name)) {
        is Number -> value.toInt()
        is String -> value.toIntOrNull() ?: defaultValue
        else -> defaultValue
    }
}
