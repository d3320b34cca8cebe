package via.rider.eventbus.event

/**
 * Asks the booking flow to show the cancel-proposal prompt.
 */
class ShowCancelProposalEvent
