package via.rider.eventbus.event

/** A failure of an outside service (such as deeplink attribution): which service, its error code and message. */
class ErrorEvent(
    val serviceName: String,
    val errorCode: String,
    val errorMessage: String?
)
