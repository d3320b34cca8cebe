/*
 * Logs a failed mParticle identity response with its HTTP code, errors and mpId, and ignores a
 * null response.
 */
package via.rider.analytics.mparticle.listeners

import com.mparticle.identity.IdentityHttpResponse
import com.mparticle.identity.TaskFailureListener
import via.rider.infra.logging.ViaLogger

/**
 * Called when the `mParticle` identity API response returns a failed response.
 *
 */
internal class MParticleTaskFailureListener : TaskFailureListener {
	val logger: ViaLogger =
		ViaLogger.getLogger(MParticleTaskFailureListener::class.java)

	override fun onFailure(identityHttpResponse: IdentityHttpResponse?) {
		identityHttpResponse?.run {
			// This local shadows the response's httpCode with a labelled string for the log line.
			val httpCode = "httpCode: $httpCode"
			logger.error("MPTaskFailureListener.onFailure $httpCode errors:${errors} MpId: $mpId")
		}
	}
}
