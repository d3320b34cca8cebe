package via.rider.eventbus.event

/**
 * Sticky: whether the rider is now in a ride.
 */
class InRideStateEvent(val isInRide: Boolean)
