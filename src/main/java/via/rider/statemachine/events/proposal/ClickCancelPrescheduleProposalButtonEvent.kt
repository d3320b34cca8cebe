package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click cancel preschedule proposal button. */
class ClickCancelPrescheduleProposalButtonEvent : Event<Any?>()
