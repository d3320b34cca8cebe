/*
 * Builds the wav_update event. The need is sent as "true" or "false". The source is "sign_up" when
 * isSignUp is true, otherwise "profile".
 */
package via.rider.analytics.logs.wav

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider's wheelchair-accessible-vehicle need was set, at sign-up or in the profile.
 */
class WavAnalyticsLog(isWavRequired: Boolean, isSignUp: Boolean) : BaseAnalyticsLog() {

    override val name = "wav_update"

    init {
        addParameter("wav_required", isWavRequired.toString())
        addParameter("source", if (isSignUp) "sign_up" else "profile")
    }
}
