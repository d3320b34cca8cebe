/*
 * Reports LatLng as the payload class, and for a non-primitive class like this one, javaObjectType
 * is the same class as java.
 */
package via.rider.statemachine.events.map

import via.rider.frontend.entity.location.LatLng
import via.statemachine.Event

/** The map is ready; the payload is the location to start from. */
class MapReadyEvent : Event<LatLng>() {
    override fun getPayloadClassType(): Class<*> = LatLng::class.javaObjectType
}
