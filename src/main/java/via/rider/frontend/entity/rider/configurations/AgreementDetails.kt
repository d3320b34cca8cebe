/*
 * Maps one agreement from JSON with its id, title, link and description parts.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Kotlin callers that omit required get true.
 */
data class AgreementDetails(
    @JsonProperty("id") val id: String?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("required") val required: Boolean? = true,
    @JsonProperty("url") val url: String?,
    @JsonProperty("description") val agreementDescriptionList: List<AgreementDescription>?
)
