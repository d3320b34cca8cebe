package via.rider.statemachine.events.proposal.error.actions

import via.statemachine.Event

/** Proposal flow event: Accept proposal double booking error ok btn. */
class AcceptProposalDoubleBookingErrorOkBtnEvent : Event<Any?>()
