package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: On prescheduled proposal expired. */
class OnPrescheduledProposalExpiredEvent : Event<Any?>()
