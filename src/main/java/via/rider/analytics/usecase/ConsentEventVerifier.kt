/*
 * Checks an analytics event against the consent manager and returns true only when verification
 * succeeds. Events that are BaseAnalyticsLog supply their own consent types, and any other event
 * passes null. Failure and Unknown results both return false, as does any thrown exception. Each
 * outcome is logged at a different level.
 */
package via.rider.analytics.usecase

import via.rider.analytics.BaseAnalyticsLog
import via.rider.infra.logging.ViaLogger
import via.sdk.consentmanager.ConsentManager
import via.sdk.consentmanager.ConsentResult
import via.sdk.consentmanager.ConsentType
import via.statemachine.analytics.AbstractAnalyticsLog

class ConsentEventVerifier(
	private val consentManager: ConsentManager,
) {
	private val logger: ViaLogger = ViaLogger.getLogger(ConsentEventVerifier::class.java)

	private fun AbstractAnalyticsLog.getConsentTypes(): Set<ConsentType>? =
		if (this is BaseAnalyticsLog) {
			this.consentTypes()
		} else null

	fun verifyEvent(event: AbstractAnalyticsLog): Boolean {
		return try {
			val result = consentManager.verify(event.name, event.getConsentTypes())
			when (result) {
				is ConsentResult.Success -> {
					logger.verbose("Event Verification Successful for ${event.name} with ${result.consentValues}")
					true
				}
				ConsentResult.Failure -> {
					logger.error("Event Verification Failed for ${event.name}")
					false
				}
				ConsentResult.Unknown -> {
					logger.warning("Event Verification Result UNKNOWN for ${event.name}")
					false
				}

			}
		} catch (e: Exception) {
			logger.error("VerifyConsentForEventUseCase failed:", e)
			false
		}
	}
}
