/*
 * Flags for each loading step; value equality lets the manager skip unchanged states.
 */
package via.sdk.consentmanager

data class InitState(
    val defaultsLoaded: Boolean = false,
    val offlineOverridesLoaded: Boolean = false,
    val onlineOverridesLoaded: Boolean = false,
    val onlineOverridesLoadFailed: Boolean = false,
    val overridesDisabled: Boolean = false
)
