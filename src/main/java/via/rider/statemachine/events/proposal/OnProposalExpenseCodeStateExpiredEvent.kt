package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On proposal expense code state expired. */
class OnProposalExpenseCodeStateExpiredEvent : Event<Any?>()
