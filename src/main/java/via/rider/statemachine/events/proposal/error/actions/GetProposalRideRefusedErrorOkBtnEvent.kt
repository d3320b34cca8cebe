package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal ride refused error ok btn. */
class GetProposalRideRefusedErrorOkBtnEvent : Event<Any?>()
