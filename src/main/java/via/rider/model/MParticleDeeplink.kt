package via.rider.model

import com.mparticle.AttributionResult

/**
 * The answer of the deeplink attribution: its result (null when it failed) and whether the app was
 * opened through a deeplink.
 */
data class MParticleDeeplink(
    val attributionResult: AttributionResult?,
    val deepLinked: Boolean
)
