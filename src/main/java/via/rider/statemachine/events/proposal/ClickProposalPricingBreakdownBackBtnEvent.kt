package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click proposal pricing breakdown back btn. */
class ClickProposalPricingBreakdownBackBtnEvent : Event<Any?>()
