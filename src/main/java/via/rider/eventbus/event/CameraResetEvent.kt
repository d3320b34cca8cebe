package via.rider.eventbus.event

/**
 * Asks the map camera to go back to its default framing.
 */
class CameraResetEvent
