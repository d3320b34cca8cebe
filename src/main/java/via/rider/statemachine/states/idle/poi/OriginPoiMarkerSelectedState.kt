/*
 * Requires an origin POI entity before the validation inherited from SetOriginState runs.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.statemachine.exceptions.IllegalStatePayloadException

/**
 * Represents the UI state when users choose Origin location from POI mode.
 */
open class OriginPoiMarkerSelectedState : SetOriginState<IdleStatePayload>() {

    override fun validatePayloadContent(payload: IdleStatePayload?) {
        // A null payload fails here as well, because the safe call yields null.
        if (payload?.originPoiEntity == null) {
            throw IllegalStatePayloadException(javaClass, payload, "payload.originPoiEntity cannot be null")
        }

        // Reached only when the POI check passes, so the parent's checks still apply.
        super.validatePayloadContent(payload)
    }
}
