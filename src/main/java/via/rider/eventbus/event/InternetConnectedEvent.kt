package via.rider.eventbus.event

/**
 * Posted when the device is back online.
 */
class InternetConnectedEvent
