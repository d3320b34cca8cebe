package via.rider.model

import com.mparticle.AttributionResult

/**
 * The deeplink attribution that mParticle's Branch kit answered at start; null and not deep
 * linked when it failed.
 */
data class MParticleDeeplink(
    val attributionResult: AttributionResult?,
    val deepLinked: Boolean
)
