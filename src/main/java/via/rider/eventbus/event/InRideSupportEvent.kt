package via.rider.eventbus.event

/**
 * Posted when the rider asks for support during a ride.
 */
class InRideSupportEvent
