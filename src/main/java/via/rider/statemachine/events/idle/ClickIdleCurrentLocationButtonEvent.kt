/*
 * Reports LatLng from via.rider.frontend as the payload class of the current-location click, while
 * the generic type LatLng? admits null.
 */
package via.rider.statemachine.events.idle

import via.rider.frontend.entity.location.LatLng
import via.statemachine.Event

/** Idle event: click idle current location button. The payload is the LatLng. */
class ClickIdleCurrentLocationButtonEvent : Event<LatLng?>() {
    override fun getPayloadClassType(): Class<*> = LatLng::class.java
}
