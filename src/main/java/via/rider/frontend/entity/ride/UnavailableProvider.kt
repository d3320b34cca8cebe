package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unavailable provider network info.
 *
 * @property header Header of component.
 * @property body Body of component.
 * @property action Action of component.
 * @property proposalType Type of the proposal.
 * @constructor Creates a new instance of class [UnavailableProvider].
 */
data class UnavailableProvider(
    @JsonProperty("header") val header: String?,
    @JsonProperty("body") val body: String?,
    @JsonProperty("action") val action: UnavailableProvidersAction?,
    @JsonProperty("proposal_type") val proposalType: String?
)
