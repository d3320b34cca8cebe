/*
 * Gives the map move started, finished and canceled events one shared CameraPosition payload and
 * payload class, so those subclasses inherit it without overriding.
 */
package via.rider.statemachine.events.map

import com.google.android.gms.maps.model.CameraPosition
import via.statemachine.Event

/** Base of the map camera move events; the payload is the camera position. */
abstract class BaseMapMoveEvent : Event<CameraPosition>() {
    override fun getPayloadClassType(): Class<*> = CameraPosition::class.java
}
