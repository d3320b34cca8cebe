/*
 * The constants are posted as events themselves and carry no data.
 */
package via.rider.eventbus.event

/**
 * Posted as the map camera starts or finishes a change, or a marker is clicked.
 */
enum class CameraStateEvent {
    CHANGE_STARTED,
    CHANGE_FINISHED,
    MARKER_CLICKED
}
