package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal double booking error. */
class AcceptProposalDoubleBookingErrorEvent : Event<Any?>()
