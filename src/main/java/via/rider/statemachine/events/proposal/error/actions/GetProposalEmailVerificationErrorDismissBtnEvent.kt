package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal email verification error dismiss btn. */
class GetProposalEmailVerificationErrorDismissBtnEvent : Event<Any?>()
