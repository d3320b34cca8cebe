package via.rider.statemachine.events.proposal

/** Proposal flow event: Click proposal zoom button origin destination. */
class ClickProposalZoomButtonOriginDestinationEvent : ClickProposalZoomButtonOriginPickupEvent()
