package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal auth error ok btn. */
class GetProposalAuthErrorOkBtnEvent : Event<Any?>()
