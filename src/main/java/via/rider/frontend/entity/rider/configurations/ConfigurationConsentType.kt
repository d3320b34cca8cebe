/*
 * Describes one consent type read from JSON by its key, name, description and editable flag.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * A plain class, so equals compares identity, not fields.
 */
class ConfigurationConsentType(
    @JsonProperty("key") val key: String?,
    @JsonProperty("name") val name: String?,
    @JsonProperty("editable") val editable: Boolean?,
    @JsonProperty("description") val description: String?
) : Serializable
