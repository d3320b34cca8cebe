/*
 * Logs confirming the pickup at the map pin as requested ride - set pickup, of type Other, with
 * location details labelled current location. isLogAllowed suppresses the event when the pin lies
 * inside a manual-selection polygon. addLocationParams turns the map built by MapLocationDefaults
 * into parameters.
 */
package via.rider.statemachine.analytics.events.idle

import com.mparticle.MParticle
import via.rider.frontend.entity.location.LatLng
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.analytics.events.idle.MapLocationAnalytics.MapLocationDefaults
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ClickSetOriginEvent::class]
)
class ClickSetOriginAnalytics : EventAnalyticsLog<ClickSetOriginEvent>(), MapLocationAnalytics {

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(previousState: State<*>, event: ClickSetOriginEvent) =
            "requested ride - set pickup"

    /**
     * Returns false only when the payload and the polygon repository both exist and a
     * manual-selection polygon contains the pin. A null payload or a null repository lets the
     * event be logged.
     */
    override fun isLogAllowed(previousState: State<*>, event: ClickSetOriginEvent): Boolean {
        val payload = event.payload
        if (payload != null) {
            RepositoriesContainer.getInstance().polygonsRepository?.apply {
                return null == getManualSelectionPolygonByLocation(payload.currentMapLocation.googleStyleLatLng)
            }
        }

        return true
    }

    /**
     * With a null payload no parameters are added, even though logging was allowed.
     */
    override fun addAnalyticsParams(
            previousState: State<*>,
            event: ClickSetOriginEvent
    ) {
        val payload = event.payload
        if (payload != null) {
                addLocationParams(payload.currentMapLocation, "current location");
        }
    }

    override fun toAnalyticsParams(): Map<String, String > = MapLocationDefaults.getBaseParams(this)

    override fun getLiveSupportIconState(): String = MapLocationDefaults.getLiveSupportIconState(this)

    /**
     * Adds each map entry as a parameter. The returned list holds one Unit per entry and carries
     * no data.
     */
    fun addLocationParams(
        latLng: LatLng,
        selectionOption: String
    ): List<Unit> {
        return getLocationParams(latLng, selectionOption)
            .map { (key, value) -> addParameter(key, value) }
    }

    fun getLocationParams(
        currentMapLocation: LatLng,
        selectionOption: String
    ): Map<String, String> {
        return MapLocationDefaults.buildLocationParams(this, currentMapLocation, selectionOption)
    }
}
