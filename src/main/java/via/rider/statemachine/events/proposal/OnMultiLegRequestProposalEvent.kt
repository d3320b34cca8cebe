package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On multi leg request proposal. */
class OnMultiLegRequestProposalEvent : Event<Any?>()
