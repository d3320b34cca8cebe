package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Accept proposal auth error ok btn. */
class AcceptProposalAuthErrorOkBtnEvent : Event<Any?>()
