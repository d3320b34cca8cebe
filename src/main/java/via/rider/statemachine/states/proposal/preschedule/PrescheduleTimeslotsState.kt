package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Preschedule timeslots. */
open class PrescheduleTimeslotsState : ProposalState<PrescheduleStatePayload>(), IPrescheduleStepState<PrescheduleStatePayload>
