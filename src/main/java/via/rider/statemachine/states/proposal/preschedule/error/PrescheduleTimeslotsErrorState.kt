package via.rider.statemachine.states.proposal.preschedule.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Preschedule timeslots error. */
open class PrescheduleTimeslotsErrorState : ProposalState<ProposalStatePayload>()
