/*
 * The click actions on the consent settings screen; their lowercase names are sent as written.
 */
package via.rider.features.consent_manager.analytics

enum class ConsentManagerEditScreenClickAction {
    back,
    save
}
