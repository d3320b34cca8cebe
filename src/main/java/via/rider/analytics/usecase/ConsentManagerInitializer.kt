/*
 * Creates a consent manager for the rider app type, initializes it with the platform name and
 * returns it.
 */
package via.rider.analytics.usecase

import android.content.Context
import via.sdk.consentmanager.AppType
import via.sdk.consentmanager.ConsentManager

class ConsentManagerInitializer(private val platformName: String) {
	fun createConsentManager(context: Context): ConsentManager {
		val manager = ConsentManager(context)
		manager.init(AppType.RIDER, true, platformName, ConsentInitCallback())
		return manager
	}
}
