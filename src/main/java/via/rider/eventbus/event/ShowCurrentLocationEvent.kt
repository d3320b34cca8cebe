package via.rider.eventbus.event

/**
 * Asks the map to centre on the rider's location.
 */
class ShowCurrentLocationEvent
