package via.rider.features.consent_manager.model

/**
 * The consent keys a rider configuration names; stringKey is the key as the server and the
 * account's consent map spell it.
 */
enum class RiderConsentKey(val stringKey: String) {
    ESSENTIAL_TRACKING("essential_tracking"),
    ANALYTICS_TRACKING("analytics_tracking"),
    MARKETING_TRACKING("marketing_tracking");

    companion object {
        /** The key spelled so, or null for a key this app does not know. */
        @JvmStatic
        fun fromStringKey(key: String?): RiderConsentKey? =
            values().firstOrNull { it.stringKey.equals(key, ignoreCase = true) }
    }
}
