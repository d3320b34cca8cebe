package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.RequestingTimeslotsStatePayload

/** Proposal flow state: Requesting timeslots. */
open class RequestingTimeslotsState : PrescheduleState<RequestingTimeslotsStatePayload>(), IPrescheduleStepState<RequestingTimeslotsStatePayload>
