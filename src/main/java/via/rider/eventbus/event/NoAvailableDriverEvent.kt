package via.rider.eventbus.event

/** No driver could be found for the proposal; [message] is the server's text for the rider, when it sent one. */
class NoAvailableDriverEvent(val message: String?)
