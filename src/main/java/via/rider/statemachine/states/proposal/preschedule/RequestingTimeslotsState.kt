package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Requesting timeslots. */
open class RequestingTimeslotsState : ProposalState<PrescheduleStatePayload>(), IPrescheduleStepState<PrescheduleStatePayload>
