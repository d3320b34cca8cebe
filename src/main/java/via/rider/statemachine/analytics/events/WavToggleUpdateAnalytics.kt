/*
 * Logs the response to a WAV toggle update as a UserPreference analytics event named wav_toggle.
 * The annotation binds this class to the response event.
 */
package via.rider.statemachine.analytics.events

import com.mparticle.MParticle
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
        events = [WavToggleUpdateResponseEvent::class]
)
class WavToggleUpdateAnalytics : EventAnalyticsLog<WavToggleUpdateResponseEvent>() {

    override fun getType(): String {
        return MParticle.EventType.UserPreference.name
    }

    override fun getName(previousState: State<*>, event: WavToggleUpdateResponseEvent): String {
        return "wav_toggle";
    }

    override fun addAnalyticsParams(previousState: State<*>, event: WavToggleUpdateResponseEvent) {
        // is_wav is added only when both the payload and its wavInfo are present; true is logged
        // as Yes and false as No. source is always map.
        event.payload?.wavInfo?.let {
            addParameter("is_wav", if (it.isWav) "Yes" else "No")
        }

        addParameter("source", "map")
    }
}
