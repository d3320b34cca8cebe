package via.rider.eventbus.event

/**
 * Posted the first time the current ride's details are loaded.
 */
class RideLoadedEvent
