/*
 * Builds the preschedule_section_repeat_click event. The current tab is its only parameter and may
 * be null.
 */
package via.rider.analytics.logs.trip.prescheduling

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider opened the scheduler's repeat (recurring ride) section.
 */
class PrescheduleSectionRepeatLog(tab: String?) : BaseAnalyticsLog() {

    override val name = "preschedule_section_repeat_click"

    init {
        addParameter("tab", tab.toParamValue())
    }
}
