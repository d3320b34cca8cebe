/*
 * Logs a tap on the current-location button in the idle flow as zoom_click. It records which
 * screen the tap came from and the current ride when one exists. It also adds fixed zoom and route
 * flags.
 */
package via.rider.statemachine.analytics.events.idle

import com.mparticle.MParticle
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.states.idle.SetOriginState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [ClickIdleCurrentLocationButtonEvent::class]
)
class ClickIdleCurrentLocationAnalytics : EventAnalyticsLog<ClickIdleCurrentLocationButtonEvent>() {

    override fun getType() = MParticle.EventType.Other.toString()

    override fun getName(previousState: State<*>, event: ClickIdleCurrentLocationButtonEvent) = "zoom_click"
    /**
     * ride_screen is set_pu only when the state being left is SetOriginState; every other state is
     * logged as set_do.
     */
    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickIdleCurrentLocationButtonEvent
    ) {

        // ride_screen
        addParameter("ride_screen", if (previousState is SetOriginState) "set_pu" else "set_do")

        // zoom_mode
        addParameter("zoom_mode", "mylocation");

        // ride_id
        var rideId =
            RepositoriesContainer.getInstance().rideRepository?.rideId
        // ride_id is added only when the ride repository exists and holds a present rideId.
        // Otherwise the key is left out instead of being sent empty.
        if (rideId != null && rideId.isPresent) {
            addParameter("ride_id", RepositoriesContainer.getInstance().rideRepository?.rideId?.orElse(null)?.toString())
        }

        // is_route_shown
        addParameter("is_route_shown", "No");

        // is_route_tasks_shown
        addParameter("is_route_tasks_shown", "No");
    }
}
