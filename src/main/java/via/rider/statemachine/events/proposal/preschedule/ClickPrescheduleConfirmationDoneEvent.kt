package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Click preschedule confirmation done. */
class ClickPrescheduleConfirmationDoneEvent : Event<Any?>()
