package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

/** Proposal flow event: Click accept preschedule proposal error ok. */
class ClickAcceptPrescheduleProposalErrorOkEvent : Event<Any?>()
