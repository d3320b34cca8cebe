package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal ride refused error. */
class GetProposalRideRefusedErrorEvent : Event<Any?>()
