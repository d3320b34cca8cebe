package via.rider.eventbus.event

/**
 * The tip the rider tapped: an option's index or a custom amount in cents (either may be absent).
 */
class TippingSelectedEvent(val chosenIndex: Int?, val customCentsAmount: Int?)
