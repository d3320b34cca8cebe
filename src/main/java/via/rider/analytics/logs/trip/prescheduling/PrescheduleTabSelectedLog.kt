/*
 * Builds the preschedule_tab_selected event. The chosen tab is its only parameter and may be null.
 */
package via.rider.analytics.logs.trip.prescheduling

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider chose a tab of the scheduler (how the time is picked).
 */
class PrescheduleTabSelectedLog(tab: String?) : BaseAnalyticsLog() {

    override val name = "preschedule_tab_selected"

    init {
        addParameter("tab", tab.toParamValue())
    }
}
