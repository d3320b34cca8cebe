package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Action configuration for unavailable providers.
 *
 * @property type Type of action (RETRY only).
 * @property text Text of the action.
 * @constructor Creates a new instance of class [UnavailableProvidersAction].
 */
data class UnavailableProvidersAction (
    @JsonProperty("type") val type: String?,
    @JsonProperty("text") val text: String?
) {
    /**
     * Types of actions available
     */
    enum class Type {
        /**
         * The type field is a plain String, so compare against this name; other values still
         * deserialize.
         */
        RETRY
    }
}
