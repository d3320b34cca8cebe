package via.rider.eventbus.event

/**
 * Asks the screens to drop the proposals they show.
 */
class ClearProposalsEvent
