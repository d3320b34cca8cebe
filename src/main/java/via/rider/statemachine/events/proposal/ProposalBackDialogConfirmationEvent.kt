package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Proposal back dialog confirmation. */
class ProposalBackDialogConfirmationEvent : Event<Any?>()
