/*
 * Holds one named API setting and its timeout, both nullable.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty

data class ApiConfig(
    @JsonProperty("name") val name: String?,
    @JsonProperty("timeout") val timeout: Int?
)
