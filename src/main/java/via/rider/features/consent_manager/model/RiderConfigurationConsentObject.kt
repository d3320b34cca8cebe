package via.rider.features.consent_manager.model

import java.io.Serializable

/**
 * One consent type of the rider configuration, its key read into a RiderConsentKey (null when unknown).
 */
data class RiderConfigurationConsentObject(
    val key: RiderConsentKey? = null,
    val name: String? = null,
    val editable: Boolean? = null,
    val description: String? = null
) : Serializable
