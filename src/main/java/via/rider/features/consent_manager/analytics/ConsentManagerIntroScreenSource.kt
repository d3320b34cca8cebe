/*
 * Only signup exists, and its name goes out as the source parameter.
 */
package via.rider.features.consent_manager.analytics

/**
 * Where the consent intro screen was opened from; the name is sent as is.
 */
enum class ConsentManagerIntroScreenSource {
    signup
}
