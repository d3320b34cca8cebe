package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On proposal expired. */
class OnProposalExpiredEvent : Event<Any?>()
