package via.rider.eventbus.event

/**
 * Asks the screen to log the rider out.
 */
class LogoutEvent
