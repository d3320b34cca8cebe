package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal cant proposal small van with c b error. */
class AcceptProposalCantProposalSmallVanWithCBErrorEvent : Event<Any?>()
