/*
 * Its name is appended to the intro event's name, giving one event per kind.
 */
package via.rider.features.consent_manager.analytics

enum class ConsentManagerIntroScreenEventType {
    impression,
    click
}
