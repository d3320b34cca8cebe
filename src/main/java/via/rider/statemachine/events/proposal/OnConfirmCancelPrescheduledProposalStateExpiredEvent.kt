package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On confirm cancel prescheduled proposal state expired. */
class OnConfirmCancelPrescheduledProposalStateExpiredEvent : Event<Any?>()
