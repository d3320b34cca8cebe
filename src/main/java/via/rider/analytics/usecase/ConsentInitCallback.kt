/*
 * Ignores every init state change from the consent manager.
 */
package via.rider.analytics.usecase

import via.sdk.consentmanager.ConsentListener
import via.sdk.consentmanager.InitState

class ConsentInitCallback : ConsentListener {
	override fun onStateChanged(initState: InitState) {
	}
}
