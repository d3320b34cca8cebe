package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Accept proposal acceptance refused error negative btn. */
class AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent : Event<Any?>()
