/*
 * Carries map camera padding settings; bottomPadding defaults to -1, and the camera payload is
 * optional and mutable.
 */
package via.rider.eventbus.event

import via.rider.statemachine.viewaction.MapCameraUpdatePayload

class MapCameraPaddingEvent(
    val useFixedPadding: Boolean = false,
    val bottomPadding: Int = -1
) {
    var mapCameraUpdatePayload : MapCameraUpdatePayload? = null
}
