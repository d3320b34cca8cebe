package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal account inactive negative btn. */
class GetProposalAccountInactiveNegativeBtnEvent : Event<Any?>()
