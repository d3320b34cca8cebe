package via.rider.eventbus.event

/**
 * Posted when a map camera animation starts (true) or stops.
 */
class CameraAnimationEvent(val isAnimating: Boolean)
