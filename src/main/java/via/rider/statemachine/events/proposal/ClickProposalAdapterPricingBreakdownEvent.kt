package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click proposal adapter pricing breakdown. */
class ClickProposalAdapterPricingBreakdownEvent : Event<Any?>()
