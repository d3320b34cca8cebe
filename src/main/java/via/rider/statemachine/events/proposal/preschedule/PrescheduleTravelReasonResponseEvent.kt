package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Preschedule travel reason response. */
class PrescheduleTravelReasonResponseEvent : Event<Any?>()
