/*
 * Maps the JSON list of agreements together with an error message string.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementsConfigurations(
    @JsonProperty("error_message") val error: String?,
    @JsonProperty("agreements") val agreementsList: List<AgreementDetails>?
)
