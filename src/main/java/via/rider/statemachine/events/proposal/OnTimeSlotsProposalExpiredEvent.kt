package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On time slots proposal expired. */
class OnTimeSlotsProposalExpiredEvent : Event<Any?>()
