/*
 * Copies a preschedule payload and, in its init block, replaces the copied loader mode with the
 * one given, even when that is null.
 */
package via.rider.statemachine.payload

import via.rider.model.BookingFlowStepsLoaderMode

/** Start of the preschedule flow, with the loader to show meanwhile. */
class StartPrescheduleFlowStatePayload(
    prescheduleStatePayload: PrescheduleStatePayload,
    loaderMode: BookingFlowStepsLoaderMode?,
) : PrescheduleStatePayload(prescheduleStatePayload) {
    init {
        bookingFlowStepsLoaderMode = loaderMode
    }
}
