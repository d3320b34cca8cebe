package via.rider.analytics.mparticle.listeners

import com.mparticle.AttributionError
import com.mparticle.AttributionListener
import com.mparticle.AttributionResult
import via.rider.ViaRiderApplication
import via.rider.eventbus.EventBusProvider
import via.rider.eventbus.event.ErrorEvent
import via.rider.infra.logging.ViaLogger
import via.rider.model.MParticleDeeplink

/**
 * Listens for mParticle attribution results and forwards them to the event bus.
 */
internal class MParticleAttributionListener(private val busProvider: EventBusProvider) :
	AttributionListener {
	private val logger: ViaLogger =
		ViaLogger.getLogger(MParticleAttributionListener::class.java)


	/**
	 * Called when attribution parameters are retrieved. For the Branch provider an error event is
	 * posted when no parameters arrived, and the deeplink result is always posted.
	 *
	 * @param attributionResult - The AttributionResult object
	 */
	override fun onResult(attributionResult: AttributionResult) {
		logger.debug("MPAttributionListener.onResult: $attributionResult")
		// 80 is the service provider id of the Branch attribution kit
		if (attributionResult.serviceProviderId == 80) {
			// A Branch result without parameters still goes on to post a deeplink, with deepLinked
			// set to false.
			if (attributionResult.parameters == null) {
				this.busProvider.post(
					ErrorEvent(
						ViaRiderApplication::class.java.name,
						"1",
						"No data"
					)
				)
			}

			// Only an explicit true under "+clicked_branch_link" marks the result as deep linked;
			// a missing key or missing parameters give false.
			val deepLinked = attributionResult.parameters?.optBoolean("+clicked_branch_link") ?: false
			this.busProvider.postData(
				MParticleDeeplink(
					attributionResult = attributionResult,
					deepLinked = deepLinked
				)
			)

		}
	}

	/**
	 * Called when attribution fails. For the Branch provider an error event and an empty
	 * deeplink result are posted.
	 */
	override fun onError(attributionError: AttributionError) {
		logger.error(
			"MPAttributionListener.onError: ${attributionError.message}"
		)

		// Results from other attribution providers are logged but never posted.
		if (attributionError.serviceProviderId == 80) {
			this.busProvider.post(
				ErrorEvent(
					ViaRiderApplication::class.java.name,
					"2",
					attributionError.message
				)
			)
			// Subscribers waiting on the deeplink always get an answer, even on failure, with no
			// result and deepLinked false.
			this.busProvider.postData(
				MParticleDeeplink(
					attributionResult = null ,
					deepLinked = false
				)
			)
		}
	}


}
