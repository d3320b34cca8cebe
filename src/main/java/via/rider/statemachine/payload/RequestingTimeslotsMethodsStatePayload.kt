/*
 * Copies a preschedule payload and tracks which request goes out, starting at
 * SEND_TIMESLOTS_METHODS.
 */
package via.rider.statemachine.payload

import via.rider.model.BookingFlowStepsLoaderMode

/** Asking the server for the timeslot methods; [requestPhase] says which request goes out. */
class RequestingTimeslotsMethodsStatePayload(
    prescheduleStatePayload: PrescheduleStatePayload,
    val isFirstRequest: Boolean,
    loaderMode: BookingFlowStepsLoaderMode?,
) : PrescheduleStatePayload(prescheduleStatePayload) {
    var requestPhase: RequestPhase = RequestPhase.SEND_TIMESLOTS_METHODS

    init {
        // Replaces the loader mode copied from the source payload with the one given, even when
        // that is null.
        bookingFlowStepsLoaderMode = loaderMode
    }

    enum class RequestPhase { SEND_GET_CITY, SEND_TIMESLOTS_METHODS, SEND_TIMESLOTS }
}
