/*
 * Declares the callback that components following consent implement, and a use case that turns the
 * account's consent map into one allowed set for all of them. The set always starts with
 * OPERATIONAL, and each granted key that the app knows adds its type.
 */
package via.rider.features.consent_manager.usecase

import via.rider.features.consent_manager.model.RiderConsentKey
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.sdk.consentmanager.ConsentType

/**
 * Something whose tracking follows the rider's consent: it is told every consent kind the rider
 * allows.
 */
fun interface ConsentProvider {
    fun applyConsent(allowed: Set<ConsentType>)
}

/**
 * Hands the rider's consent from the account to every provider: operational tracking is always
 * allowed, every other kind only when the rider granted its key.
 */
class ApplyConsentUseCase(private val providers: List<ConsentProvider>) {
    fun execute(riderConsent: Map<String, RiderConsentStatus>?) {
        // Example: analytics_tracking GRANTED, marketing_tracking REJECTED and an unknown key
        // GRANTED give {OPERATIONAL, ANALYTICS}. A null map gives only OPERATIONAL.
        val allowed = mutableSetOf(ConsentType.OPERATIONAL)
        riderConsent?.forEach { (key, status) ->
            val consentKey = RiderConsentKey.fromStringKey(key)
            if (consentKey != null && status == RiderConsentStatus.GRANTED) {
                allowed.add(consentKey.consentType)
            }
        }
        // Every provider receives the same set instance.
        providers.forEach { it.applyConsent(allowed) }
    }
}
