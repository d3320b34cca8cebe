package via.rider.statemachine.payload

import via.rider.frontend.response.ValidatePrescheduledRideResponse

/** The validation answer for the chosen schedule, while its proposals are being processed. */
class ProcessingValidatePrescheduleRideResponseStatePayload(
    prescheduleStatePayload: PrescheduleStatePayload,
    validatePrescheduledRideResponse: ValidatePrescheduledRideResponse?,
) : PrescheduleStatePayload(prescheduleStatePayload, validatePrescheduledRideResponse)
