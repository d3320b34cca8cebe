package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.statemachine.exceptions.IllegalStatePayloadException

/**
 * Represents the UI state when users choose Destination location from the POI mode.
 */
open class DestinationPoiMarkerSelectedState : SetDestinationState<IdleStatePayload>() {

    /**
     * Rejects a null payload or one without a destination POI, before the parent runs its own
     * checks.
     */
    override fun validatePayloadContent(payload: IdleStatePayload?) {
        if (payload?.destinationPoiEntity == null) {
            throw IllegalStatePayloadException(javaClass, payload, "payload.destinationPoiEntity cannot be null")
        }

        // Runs only once the POI entity is known to be present.
        super.validatePayloadContent(payload)
    }
}
