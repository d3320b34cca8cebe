/*
 * The kind of event; its name becomes the suffix of the event name.
 */
package via.rider.features.consent_manager.analytics

enum class ConsentManagerEditScreenEventType {
    impression,
    click
}
