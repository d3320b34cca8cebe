/*
 * The intro screen's three buttons and back, sent as the action parameter of a click.
 */
package via.rider.features.consent_manager.analytics

enum class ConsentManagerIntroScreenClickActionType {
    allow,
    deny,
    adjust,
    back
}
