package via.rider.frontend.entity.rider.services

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * Sub Service Model - provides information for sub service
 */
data class SubServiceModel(
    @JsonProperty("name") val name: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("type") val type: String?,
    @JsonProperty("icon_url") val icon_url: String?,
    @JsonProperty("display_name") val display_name: String?
) : Serializable
