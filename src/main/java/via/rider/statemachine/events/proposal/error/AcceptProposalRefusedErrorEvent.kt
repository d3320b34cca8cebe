package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal refused error. */
class AcceptProposalRefusedErrorEvent : Event<Any?>()
