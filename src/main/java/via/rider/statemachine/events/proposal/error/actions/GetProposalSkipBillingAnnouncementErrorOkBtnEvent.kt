package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal skip billing announcement error ok btn. */
class GetProposalSkipBillingAnnouncementErrorOkBtnEvent : Event<Any?>()
