package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal rider missing c p f error. */
class AcceptProposalRiderMissingCPFErrorEvent : Event<Any?>()
