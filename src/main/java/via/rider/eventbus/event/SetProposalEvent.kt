package via.rider.eventbus.event

/**
 * Posted to show the chosen proposal in the suggested-proposal drawer.
 */
class SetProposalEvent
