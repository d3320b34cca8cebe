package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On multi leg accept proposal. */
class OnMultiLegAcceptProposalEvent : Event<Any?>()
