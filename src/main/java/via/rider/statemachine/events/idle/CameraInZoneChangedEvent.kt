/*
 * Reports InZoneStatus as the payload class of the camera in-zone event, while the generic type
 * InZoneStatus? also admits a null payload.
 */
package via.rider.statemachine.events.idle

import via.rider.statemachine.payload.InZoneStatus
import via.statemachine.Event

/** Idle event: camera in zone changed. The payload is the InZoneStatus. */
class CameraInZoneChangedEvent : Event<InZoneStatus?>() {
    override fun getPayloadClassType(): Class<*> = InZoneStatus::class.java
}
