package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal subscription required error ok btn. */
class GetProposalSubscriptionRequiredErrorOkBtnEvent : Event<Any?>()
