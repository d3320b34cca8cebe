package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal reset destination error ok btn. */
class GetProposalResetDestinationErrorOkBtnEvent : Event<Any?>()
