package via.rider.eventbus.event

/**
 * Asks the booking flow to hide the suggested proposal.
 */
class SuggestedProposalHideEvent
