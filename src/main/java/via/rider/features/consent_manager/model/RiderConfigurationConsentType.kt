package via.rider.features.consent_manager.model

import java.io.Serializable

/**
 * The consent types of the rider configuration, as RiderConfigurationRepository stores them.
 */
data class RiderConfigurationConsentType(
    val riderConfigurationConsentType: List<RiderConfigurationConsentObject>? = null
) : Serializable
