package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal reset destination error. */
class GetProposalResetDestinationErrorEvent : Event<Any?>()
