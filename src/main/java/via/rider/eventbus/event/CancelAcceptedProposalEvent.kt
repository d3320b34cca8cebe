package via.rider.eventbus.event

/**
 * Posted when the rider cancels a proposal already accepted.
 */
class CancelAcceptedProposalEvent
