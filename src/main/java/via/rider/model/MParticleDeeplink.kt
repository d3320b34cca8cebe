package via.rider.model

import com.mparticle.AttributionResult

/** The outcome of mParticle's deeplink attribution: the result (none on error) and whether a link was clicked. */
data class MParticleDeeplink(
    val attributionResult: AttributionResult?,
    val deepLinked: Boolean
)
