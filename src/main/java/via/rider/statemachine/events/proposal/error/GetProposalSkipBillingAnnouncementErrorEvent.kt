package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal skip billing announcement error. */
class GetProposalSkipBillingAnnouncementErrorEvent : Event<Any?>()
