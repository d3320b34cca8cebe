/*
 * Handles a successful mParticle identity request by writing the resulting user's mParticle id to
 * the app's debug log. Nothing else is done with the result.
 */
package via.rider.analytics.mparticle.listeners

import com.mparticle.identity.IdentityApiResult
import com.mparticle.identity.TaskSuccessListener
import via.rider.infra.logging.ViaLogger

/**
 * Called when the `mParticle` identity API identified the user; logs the user's mParticle id.
 */
internal class MParticleTaskSuccessListener : TaskSuccessListener {
	private val logger: ViaLogger =
		ViaLogger.getLogger(MParticleTaskSuccessListener::class.java)

	override fun onSuccess(identityApiResult: IdentityApiResult) {
		logger.debug("MPTaskSuccessListener.onSuccess MpId: ${identityApiResult.user.id}")
	}
}
