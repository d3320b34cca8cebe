package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Proposal pricing breakdown error ok btn. */
class ProposalPricingBreakdownErrorOkBtnEvent : Event<Any?>()
