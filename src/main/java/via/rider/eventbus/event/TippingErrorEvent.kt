package via.rider.eventbus.event

import via.rider.infra.frontend.error.APIError

/**
 * Posted when a tip could not be given; carries the server's refusal.
 */
class TippingErrorEvent(val error: APIError)
