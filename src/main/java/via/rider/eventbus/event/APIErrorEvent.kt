package via.rider.eventbus.event

import via.rider.infra.frontend.error.APIError

/**
 * Posted when a request made outside a screen's own flow failed, so the screen on show can report
 * the error.
 */
class APIErrorEvent(val apiError: APIError)
