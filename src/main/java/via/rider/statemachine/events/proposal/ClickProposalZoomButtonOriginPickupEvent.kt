package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click proposal zoom button origin pickup. */
open class ClickProposalZoomButtonOriginPickupEvent : Event<Any?>()
