package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Metadata for chat configuration
 */
data class ChatConfigurationMetadata(
    @JsonProperty("enrichment_fields") val enrichmentFields: EnrichmentFields? = null
)
