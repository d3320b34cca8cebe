package via.rider.eventbus.event

/** Accepting the proposal failed, so the screens waiting on it close. */
class ProposalErrorEvent
