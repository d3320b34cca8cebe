/*
 * Carries a MarkerClickPayload for a tap on a map marker, and lists BaseRiderTripState as the only
 * supported current state.
 */
package via.rider.statemachine.events.map

import com.google.android.gms.maps.model.LatLng
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.payload.MarkerClickPayload
import via.rider.statemachine.states.BaseRiderTripState
import via.statemachine.Event
import via.statemachine.State

class ClickMapMarkerEvent : Event<MarkerClickPayload>() {

    override fun getSupportedCurrentStates(): List<Class<out State<*>>> =
        mutableListOf(BaseRiderTripState::class.java)

    override fun getPayloadClassType(): Class<*> = MarkerClickPayload::class.java

    override fun toString(): String {
        // Shows null when either the payload or its poi is absent.
        return "ClickMapMarkerEvent() latlng: ${payload?.poi?.latLng}"
    }

}
