package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An account field that the form shows but locks, named by its key, with the text that explains
 * why it can't be edited.
 */
data class DisabledAccountFields(
    @JsonProperty("key") @get:JsonProperty("key") val key: String?,
    @JsonProperty("explanation_text") @get:JsonProperty("explanation_text") val explanationText: String?
)
