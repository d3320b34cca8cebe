/*
 * Ties each spelling of a server key to an SDK consent type, and lookups match that spelling
 * without regard to case.
 */
package via.rider.features.consent_manager.model

import via.sdk.consentmanager.ConsentType

/**
 * The consent keys a rider configuration names; stringKey is the key as the server and the
 * account's consent map spell it, consentType the kind of analytics events it allows.
 */
enum class RiderConsentKey(val stringKey: String, val consentType: ConsentType) {
    /**
     * Maps to OPERATIONAL, which the consent use cases allow whatever this key's status is.
     */
    ESSENTIAL_TRACKING("essential_tracking", ConsentType.OPERATIONAL),
    ANALYTICS_TRACKING("analytics_tracking", ConsentType.ANALYTICS),
    MARKETING_TRACKING("marketing_tracking", ConsentType.MARKETING);

    /**
     * For example, both analytics_tracking and ANALYTICS_TRACKING find ANALYTICS_TRACKING, and a
     * null key finds nothing.
     */
    companion object {
        /** The key spelled so, or null for a key this app does not know. */
        @JvmStatic
        fun fromStringKey(key: String?): RiderConsentKey? =
            values().firstOrNull { it.stringKey.equals(key, ignoreCase = true) }
    }
}
