package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal subscription required error. */
class GetProposalSubscriptionRequiredErrorEvent : Event<Any?>()
