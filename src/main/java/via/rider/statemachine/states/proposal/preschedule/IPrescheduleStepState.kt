package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProposalStatePayload

/** A step of the preschedule flow (timeslots, details, extra passengers, proposals). */
interface IPrescheduleStepState<P : ProposalStatePayload>
