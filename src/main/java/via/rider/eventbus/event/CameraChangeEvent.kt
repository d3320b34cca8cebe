package via.rider.eventbus.event

/**
 * Posted when the camera settled on an address: the marker title names it; restore marks a move
 * back to a saved position.
 */
class CameraChangeEvent(val isRestore: Boolean, val address: String?)
