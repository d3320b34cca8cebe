/*
 * Copies a preschedule payload, adds the timeslot responses keyed by method, and replaces the
 * copied rebook flag with the one given.
 */
package via.rider.statemachine.payload

import via.rider.frontend.response.PrescheduledTimeslotsResponse

/**
 * The timeslots the rider picks from: one response per timeslot method, and whether this
 * schedule is for booking the return of a ride.
 */
class TimeslotsStatePayload(
    prescheduleStatePayload: PrescheduleStatePayload,
    val timeslotsResponses: Map<String?, PrescheduledTimeslotsResponse>?,
    isRebook: Boolean,
) : PrescheduleStatePayload(prescheduleStatePayload) {
    init {
        setIsRebook(isRebook)
    }
}
