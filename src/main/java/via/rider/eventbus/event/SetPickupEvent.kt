package via.rider.eventbus.event

/**
 * Posted when the rider confirms the pickup.
 */
class SetPickupEvent
