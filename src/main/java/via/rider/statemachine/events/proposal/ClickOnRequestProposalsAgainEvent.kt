package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click on request proposals again. */
class ClickOnRequestProposalsAgainEvent : Event<Any?>()
