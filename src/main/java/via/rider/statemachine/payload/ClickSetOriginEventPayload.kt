/*
 * Payload holding the current map location when set-origin is clicked.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.location.LatLng

data class ClickSetOriginEventPayload(val currentMapLocation: LatLng)
