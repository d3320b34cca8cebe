package via.rider.eventbus.event

/**
 * Asks for the fare details of the rider's current ride.
 */
class FareInfoEvent(val riderId: Long?)
