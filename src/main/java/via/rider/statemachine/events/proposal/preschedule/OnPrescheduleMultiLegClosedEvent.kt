package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: On preschedule multi leg closed. */
class OnPrescheduleMultiLegClosedEvent : Event<Any?>()
