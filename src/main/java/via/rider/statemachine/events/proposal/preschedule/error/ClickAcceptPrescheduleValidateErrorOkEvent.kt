package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

/** Proposal flow event: Click accept preschedule validate error ok. */
class ClickAcceptPrescheduleValidateErrorOkEvent : Event<Any?>()
