package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The legal and help links of the rider configuration; any of them may be absent.
 */
data class RiderConfigurationLinks(
    @JsonProperty("privacy_policy_link") @get:JsonProperty("privacy_policy_link") val privacyPolicyLink: String? = null,
    @JsonProperty("faq_link") @get:JsonProperty("faq_link") val faqLink: String? = null,
    @JsonProperty("subscription_terms_of_use_link") @get:JsonProperty("subscription_terms_of_use_link") val subscriptionTermsOfUseLink: String? = null,
    @JsonProperty("terms_of_use_link") @get:JsonProperty("terms_of_use_link") val termsOfUseLink: String? = null,
    @JsonProperty("data_tracking_policy_link") @get:JsonProperty("data_tracking_policy_link") val dataTrackingPolicyLink: String? = null
)
