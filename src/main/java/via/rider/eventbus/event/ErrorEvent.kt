package via.rider.eventbus.event

/**
 * Sticky: a service the app relies on (such as deeplink attribution) failed, with its code and
 * message, for the next screen to report.
 */
class ErrorEvent(val serviceName: String?, val errorCode: String?, val errorMessage: String?)
