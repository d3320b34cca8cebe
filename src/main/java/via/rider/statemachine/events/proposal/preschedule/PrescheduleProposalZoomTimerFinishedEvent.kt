package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Preschedule proposal zoom timer finished. */
class PrescheduleProposalZoomTimerFinishedEvent : Event<Any?>()
