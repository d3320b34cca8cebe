package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Click book return. */
class ClickBookReturnEvent : Event<Any?>()
