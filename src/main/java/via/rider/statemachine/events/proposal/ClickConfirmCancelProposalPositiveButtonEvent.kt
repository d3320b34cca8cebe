package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click confirm cancel proposal positive button. */
class ClickConfirmCancelProposalPositiveButtonEvent : Event<Any?>()
