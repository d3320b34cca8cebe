package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Click prescheduled proposal expired positive button. */
class ClickPrescheduledProposalExpiredPositiveButtonEvent : Event<Any?>()
