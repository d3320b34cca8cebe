package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Accept proposal cant proposal small van with c b error multiple proposals ok btn. */
class AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent : Event<Any?>()
