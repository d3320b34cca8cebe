/*
 * Talks to mParticle only when MParticle.getInstance returns an instance; otherwise each call
 * returns at once. A login sends an identity request and a login event. A profile change sets a
 * flag that prepare turns into one personas_updated event.
 */
package via.rider.util

import android.app.Activity
import com.mparticle.MPEvent
import com.mparticle.MParticle
import com.mparticle.identity.IdentityApiRequest
import via.rider.infra.logging.ViaLogger
import via.rider.model.MParticleLoginType

/**
 * Identifies the rider to mParticle when an account is created or logged into, and reports a
 * change of the rider's profiles the next time the user attributes are saved. Does nothing while
 * mParticle is not started.
 */
object LoginAnalytics {
    private val logger: ViaLogger = ViaLogger.getLogger(LoginAnalytics::class.java)

    /**
     * Volatile so a change flagged on one thread is seen by prepare on another.
     */
    @Volatile
    private var personasUpdated = false

    /** Logs the rider [userId] in under [email] and records how ([type]) and from where ([source]). */
    @JvmStatic
    fun logLogin(activity: Activity?, type: MParticleLoginType, email: String?, userId: String, source: String) {
        val mParticle = MParticle.getInstance() ?: return
        // withEmptyUser starts from no identities, so the request carries only this email and
        // customer id, not the previous rider's.
        val request = IdentityApiRequest.withEmptyUser()
            .email(email)
            .customerId(userId)
            .build()
        mParticle.Identity().login(request)
        // The enum constant's name goes in lower case, and the screen name is empty when no
        // activity is given.
        val attributes = hashMapOf(
            "login_type" to type.name.lowercase(),
            "source" to source,
            "screen" to (activity?.javaClass?.simpleName ?: "")
        )
        mParticle.logEvent(MPEvent.Builder("login", MParticle.EventType.Other).customAttributes(attributes).build())
        logger.debug("mParticle flow: logged $type for rider $userId from $source")
    }

    /** The rider's profiles changed; reported by the next [prepare]. */
    @JvmStatic
    fun onPersonasUpdated() {
        personasUpdated = true
    }

    /** Called before the user attributes are saved: sends a pending profiles change once. */
    @JvmStatic
    fun prepare() {
        if (!personasUpdated) return
        // The flag is cleared only after mParticle is found, so a change flagged before it starts
        // is still sent by a later prepare.
        val mParticle = MParticle.getInstance() ?: return
        personasUpdated = false
        mParticle.logEvent(MPEvent.Builder("personas_updated", MParticle.EventType.Other).build())
    }
}
