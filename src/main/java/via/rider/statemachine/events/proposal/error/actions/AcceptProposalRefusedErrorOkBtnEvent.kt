package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Accept proposal refused error ok btn. */
class AcceptProposalRefusedErrorOkBtnEvent : Event<Any?>()
