/*
 * Only one source exists, so the edit screen's fallback to the first value always lands on it.
 */
package via.rider.features.consent_manager.analytics

/**
 * Where the consent settings screen was opened from; the name is sent as is.
 */
enum class ConsentManagerEditScreenSource {
    menu
}
