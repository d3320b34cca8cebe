package via.rider.eventbus.event

/**
 * Posted when a map camera animation ends.
 */
class CameraAnimationFinishedEvent
