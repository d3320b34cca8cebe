package via.rider.eventbus.event

/**
 * Asks the main screen to log the rider out (kiosk logout button, kiosk inactivity).
 */
class LogoutEvent
