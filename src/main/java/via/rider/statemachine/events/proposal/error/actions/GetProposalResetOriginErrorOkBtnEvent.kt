package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal reset origin error ok btn. */
class GetProposalResetOriginErrorOkBtnEvent : Event<Any?>()
