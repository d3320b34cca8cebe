package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Confirm proposal. */
class ConfirmProposalEvent : Event<Any?>()
