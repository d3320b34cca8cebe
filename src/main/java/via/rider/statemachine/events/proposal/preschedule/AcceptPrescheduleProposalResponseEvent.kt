package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Accept preschedule proposal response. */
class AcceptPrescheduleProposalResponseEvent : Event<Any?>()
