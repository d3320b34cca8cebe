package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Accept proposal no available driver. */
class AcceptProposalNoAvailableDriverEvent : Event<Any?>()
