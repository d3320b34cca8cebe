package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Get proposal account inactive positive btn. */
class GetProposalAccountInactivePositiveBtnEvent : Event<Any?>()
