/*
 * Bundles a camera update with an optional target point, the builders of the events for finish and
 * cancel, and a duration. @JvmOverloads lets Java callers drop trailing arguments, which then
 * default to null.
 */
package via.rider.statemachine.viewaction

import com.google.android.gms.maps.CameraUpdate
import via.rider.frontend.entity.location.LatLng
import via.statemachine.Event

/**
 * A camera move for the map: where to, the events to dispatch when it finishes or is cancelled,
 * and its duration in ms (0 moves at once, null animates for the map's default time).
 */
class MapCameraUpdatePayload @JvmOverloads constructor(
    val cameraUpdate: CameraUpdate,
    val latLng: LatLng? = null,
    val onFinishEvent: Event.Builder<*>? = null,
    val onCancelEvent: Event.Builder<*>? = null,
    val duration: Int? = null
) {
    /**
     * Sets a duration without a target or events, the same as passing null for all three.
     */
    constructor(cameraUpdate: CameraUpdate, duration: Int?) : this(cameraUpdate, null, null, null, duration)
}
