package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On confirm cancel proposal state expired. */
class OnConfirmCancelProposalStateExpiredEvent : Event<Any?>()
