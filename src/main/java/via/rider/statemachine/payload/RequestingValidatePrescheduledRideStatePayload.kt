package via.rider.statemachine.payload

import via.rider.components.timepicker.timeslots.RideSchedule

/**
 * Asking the server to validate the prescheduled ride: the proposal payload with the schedule the
 * rider chose and the timeslot method (departure or arrival) it was chosen by.
 */
class RequestingValidatePrescheduledRideStatePayload(
    proposalPayload: ProposalStatePayload,
    val rideSchedule: RideSchedule?,
    val selectedTimeslotMethod: String?,
) : PrescheduleStatePayload(proposalPayload)
