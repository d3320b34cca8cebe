package via.rider.eventbus.event

/**
 * Asks the booking flow to open the purchase of more rides.
 */
class BuyMoreRidesEvent
