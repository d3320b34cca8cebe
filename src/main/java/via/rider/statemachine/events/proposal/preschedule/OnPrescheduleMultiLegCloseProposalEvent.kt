package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: On preschedule multi leg close proposal. */
class OnPrescheduleMultiLegCloseProposalEvent : Event<Any?>()
