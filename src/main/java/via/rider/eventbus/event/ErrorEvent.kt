package via.rider.eventbus.event

/**
 * A service (e.g. deeplink attribution) failed at start; kept on the bus so the next screen can
 * report it.
 */
class ErrorEvent(val serviceName: String?, val errorCode: String?, val errorMessage: String?)
