/*
 * Callback contract through which the manager reports each new loading state.
 */
package via.sdk.consentmanager

interface ConsentListener {
    fun onStateChanged(state: InitState)
}
