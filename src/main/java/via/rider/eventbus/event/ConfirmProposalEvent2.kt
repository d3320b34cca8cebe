package via.rider.eventbus.event

/**
 * Posted when the rider confirms the chosen proposal.
 */
class ConfirmProposalEvent2
