/*
 * Maps one part of an agreement's description text, with its font type, from JSON.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementDescription(
    @JsonProperty("value") val value: String?,
    @JsonProperty("font_type") val fontType: String?
)
