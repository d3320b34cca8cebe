package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal email verification error. */
class GetProposalEmailVerificationErrorEvent : Event<Any?>()
