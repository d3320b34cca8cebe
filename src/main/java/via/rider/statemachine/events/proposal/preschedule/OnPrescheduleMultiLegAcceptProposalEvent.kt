package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: On preschedule multi leg accept proposal. */
class OnPrescheduleMultiLegAcceptProposalEvent : Event<Any?>()
