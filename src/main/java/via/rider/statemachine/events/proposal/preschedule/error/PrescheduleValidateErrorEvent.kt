package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

/** Proposal flow event: Preschedule validate error. */
class PrescheduleValidateErrorEvent : Event<Any?>()
