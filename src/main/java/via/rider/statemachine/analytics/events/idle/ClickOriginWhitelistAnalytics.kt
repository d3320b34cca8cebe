/*
 * Logs choosing a whitelisted pickup as requested ride - set pickup, of type Other. It takes the
 * map location from the idle state being left and labels the selection map pin. Because of that
 * label, no pickup type-in field is added.
 */
package via.rider.statemachine.analytics.events.idle

import com.mparticle.MParticle
import via.rider.frontend.entity.location.LatLng
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.analytics.events.idle.MapLocationAnalytics.MapLocationDefaults
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ClickOriginWhitelistSelectedEvent::class]
)
class ClickOriginWhitelistAnalytics : EventAnalyticsLog<ClickOriginWhitelistSelectedEvent>(), MapLocationAnalytics {

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(previousState: State<*>, event: ClickOriginWhitelistSelectedEvent) =
        "requested ride - set pickup"

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickOriginWhitelistSelectedEvent
    ) {
        // The previous state must be an IdleState; any other state makes this cast throw. With a
        // null payload no parameters are added.
        val idleState = previousState as IdleState
        val payload = idleState.payload
        if (payload != null) {
            getLocationParams(payload.currentMapLocation, "map pin")
                .map { (key, value) -> addParameter(key, value) }
        }
    }

    /**
     * Both overrides delegate to MapLocationDefaults. buildLocationParams calls back into this
     * instance for them when it fills the base and live-support fields.
     */
    override fun toAnalyticsParams(): Map<String, String > = MapLocationDefaults.getBaseParams(this)

    override fun getLiveSupportIconState(): String = MapLocationDefaults.getLiveSupportIconState(this)

    fun getLocationParams(
        currentMapLocation: LatLng,
        selectionOption: String
    ): Map<String, String> {
        return MapLocationDefaults.buildLocationParams(this, currentMapLocation, selectionOption)
    }
}
