package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Accept proposal error ok btn. */
class AcceptProposalErrorOkBtnEvent : Event<Any?>()
