/*
 * Turns each server consent type into a stored consent object and keeps their order.
 */
package via.rider.features.consent_manager.mapper

import via.rider.features.consent_manager.model.RiderConfigurationConsentObject
import via.rider.features.consent_manager.model.RiderConfigurationConsentType
import via.rider.features.consent_manager.model.RiderConsentKey
import via.rider.frontend.entity.rider.configurations.ConfigurationConsentType

/**
 * Maps the server's consent types to the stored model; no list maps to an empty one.
 */
object ConsentTypeMapper {
    @JvmStatic
    fun map(types: List<ConfigurationConsentType>?): RiderConfigurationConsentType =
        RiderConfigurationConsentType(types.orEmpty().map {
            // An unknown or missing key becomes a null key instead of failing; name, editable and
            // description are copied unchanged.
            RiderConfigurationConsentObject(RiderConsentKey.fromStringKey(it.key), it.name, it.editable, it.description)
        })
}
