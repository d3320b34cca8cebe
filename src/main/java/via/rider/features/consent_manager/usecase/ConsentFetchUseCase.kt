/*
 * Builds the allowed consent types from the stored map and hands them to the SDK consent manager
 * in one call.
 */
package via.rider.features.consent_manager.usecase

import via.rider.features.consent_manager.model.RiderConsentKey
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.sdk.consentmanager.ConsentManager
import via.sdk.consentmanager.ConsentType

/**
 * Hands the rider's stored consent to the consent manager: operational events are always allowed,
 * every other kind only when the rider granted its key.
 */
class ConsentFetchUseCase(private val consentManager: ConsentManager) {
    fun execute(riderConsent: Map<String, RiderConsentStatus>?) {
        // Starting from OPERATIONAL means that even a null or empty map leaves operational events
        // allowed.
        val allowed = mutableSetOf(ConsentType.OPERATIONAL)
        riderConsent?.forEach { (key, status) ->
            val consentKey = RiderConsentKey.fromStringKey(key)
            // Keys this app does not know, and any status other than GRANTED, add nothing; a
            // REJECTED marketing key, for example, leaves MARKETING out.
            if (consentKey != null && status == RiderConsentStatus.GRANTED) {
                allowed.add(consentKey.consentType)
            }
        }
        consentManager.setAllowedConsentTypes(allowed)
    }
}
