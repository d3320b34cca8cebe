/*
 * Sends analytics logs through AnalyticsLogger after trying to attach the current location to the
 * mParticle user. Each log passes a consent gate: verifyConsent decides whether checking is on at
 * all, and only then does the ConsentVerifier judge the single event.
 */
package via.rider.analytics

import android.content.Context
import com.mparticle.MParticle
import com.mparticle.identity.MParticleUser
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.location.LatLng
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.util.LocationProvider
import via.statemachine.analytics.AbstractAnalyticsLog
import via.statemachine.interfaces.IAnalyticsTracker

class EventTracker(private val verifyEventConsentCallback: ConsentVerifier, private val verifyConsent: () -> Boolean) : IAnalyticsTracker {

    override fun trackAnalyticsLog(analyticsLog: AbstractAnalyticsLog) {
        // Sending happens in the callback after the location step, whatever result that step
        // reports.
        attachLocationAndNotify { isConsented: Boolean ->
            sendLogIfConsented(analyticsLog)
        }
    }

    private fun sendLogIfConsented(analyticsLog: AbstractAnalyticsLog) {
        // A null type gives a null event type, and a type string that matches no
        // MParticle.EventType constant makes valueOf throw.
        val type = analyticsLog.getType()?.let { MParticle.EventType.valueOf(it) }
        // Example: with checking off, verifyConsent() is false and the log is sent without asking
        // the verifier; with checking on, the verifier's answer decides.
        if (!verifyConsent() || verifyEventConsentCallback.isConsented(analyticsLog)) {
            AnalyticsLogger.logCustomEvent(analyticsLog.name, type, analyticsLog.parameters)
        }
    }

    private fun attachLocationAndNotify(callback: ConsentResultCallback) {
        val identityApi = MParticle.getInstance()?.Identity()
        val mParticleUser = identityApi?.currentUser
        // Without an mParticle instance or a current user, no location is requested and the
        // callback runs at once with false.
        if (mParticleUser == null) {
            callback.onResult(false)
            return
        }
        LocationProvider.getInstance().getCurrentLocation(LocationProvider.LocationCallback { latLng: LatLng? -> attachLocation(callback, mParticleUser, latLng) })
    }

    private fun attachLocation(callback: ConsentResultCallback, user: MParticleUser, latLng: LatLng?) {
        // A null location sets no attributes but still reports true.
        latLng?.let {
            user.setUserAttribute("current_lat", it.lat)
            user.setUserAttribute("current_lng", it.lng)
        }
        callback.onResult(true)
    }
    
    companion object {
         @JvmStatic
        fun getInstance(context: Context): EventTracker =
            (context.applicationContext as ViaRiderApplication)
                .analyticsTracker
                .eventTracker
    }
}
