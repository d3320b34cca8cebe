/*
 * Reports LatLng as the payload class of the set-destination click, while the generic type LatLng?
 * admits a null payload.
 */
package via.rider.statemachine.events.idle

import via.rider.frontend.entity.location.LatLng
import via.statemachine.Event

/** Idle event: click set destination. The payload is the LatLng. */
class ClickSetDestinationEvent : Event<LatLng?>() {
    override fun getPayloadClassType(): Class<*> = LatLng::class.java
}
