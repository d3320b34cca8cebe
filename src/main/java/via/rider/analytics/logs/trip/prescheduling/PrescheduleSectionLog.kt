/*
 * Builds the preschedule_section_click event. Its one arrival_depart parameter says which time
 * section was opened and may be null.
 */
package via.rider.analytics.logs.trip.prescheduling

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider opened the scheduler's time section, for a departure or an arrival time.
 */
class PrescheduleSectionLog(arrivalDepart: String?) : BaseAnalyticsLog() {

    override val name = "preschedule_section_click"

    init {
        addParameter("arrival_depart", arrivalDepart.toParamValue())
    }
}
