package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Destination address place details request sent. */
class DestinationAddressPlaceDetailsRequestSentEvent : Event<Any?>()
