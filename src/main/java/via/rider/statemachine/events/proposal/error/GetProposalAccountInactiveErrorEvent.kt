package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal account inactive error. */
class GetProposalAccountInactiveErrorEvent : Event<Any?>()
