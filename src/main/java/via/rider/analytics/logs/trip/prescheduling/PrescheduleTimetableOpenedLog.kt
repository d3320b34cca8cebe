/*
 * Builds the preschedule_timetable_opened event with two nullable parameters, the time-slot method
 * and then the origin. Each passes through toParamValue.
 */
package via.rider.analytics.logs.trip.prescheduling

import via.rider.analytics.BaseAnalyticsLog

/**
 * The scheduler's timetable was opened, with the selected time-slot method and where from.
 */
class PrescheduleTimetableOpenedLog(timeslotMethod: String?, origin: String?) : BaseAnalyticsLog() {

    override val name = "preschedule_timetable_opened"

    init {
        addParameter("timeslot_method", timeslotMethod.toParamValue())
        addParameter("origin", origin.toParamValue())
    }
}
