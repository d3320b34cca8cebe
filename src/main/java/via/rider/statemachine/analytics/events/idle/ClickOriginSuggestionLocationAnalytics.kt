/*
 * Logs a tap on a pickup suggestion as a requested ride - set pickup event of type Other, built
 * with the shared MapLocationDefaults helpers. The chosen favorite's coordinates go through
 * buildLocationParams with the selection option type in, which also adds the pickup type-in type.
 */
package via.rider.statemachine.analytics.events.idle

import com.mparticle.MParticle
import via.rider.frontend.entity.location.LatLng
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.analytics.events.idle.MapLocationAnalytics.MapLocationDefaults
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
        events = [ClickOriginSuggestionEvent::class]
)
class ClickOriginSuggestionLocationAnalytics : EventAnalyticsLog<ClickOriginSuggestionEvent>(), MapLocationAnalytics {

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(previousState: State<*>, event: ClickOriginSuggestionEvent) =
        "requested ride - set pickup"

    override fun addAnalyticsParams(
            previousState: State<*>,
            event: ClickOriginSuggestionEvent
    ) {
        // Nothing is added when the payload is null. Each entry of the built map becomes one
        // parameter, in the map's insertion order.
        event.payload?.let { payload ->
                getLocationParams(payload.serializableFavorite.latLng, "type in")
                        .map { (key, value) -> addParameter(key, value) }
        }
    }

    /**
     * The base parameters are the booking-flow ones, and buildLocationParams merges them in first.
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
