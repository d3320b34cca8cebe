/*
 * Reports the Google Maps CameraPosition class as the payload class of this finished map move,
 * while the nullable generic type admits a missing position.
 */
package via.rider.statemachine.events.idle

import com.google.android.gms.maps.model.CameraPosition
import via.statemachine.Event

/** Idle event: map move to dropoff suggestion finished. The payload is the CameraPosition. */
class MapMoveToDropoffSuggestionFinishedEvent : Event<CameraPosition?>() {
    override fun getPayloadClassType(): Class<*> = CameraPosition::class.java
}
