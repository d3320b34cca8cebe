package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On multi modal proposal expired. */
class OnMultiModalProposalExpiredEvent : Event<Any?>()
