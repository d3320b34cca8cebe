package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal error ok btn. */
class GetProposalErrorOkBtnEvent : Event<Any?>()
