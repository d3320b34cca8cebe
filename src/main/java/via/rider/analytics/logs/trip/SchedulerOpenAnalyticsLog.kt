/*
 * Builds the scheduler_open event from the origin, whether on-demand booking is blocked, and the
 * optional timetable details.
 */
package via.rider.analytics.logs.trip

import android.content.Context
import via.rider.analytics.BaseAnalyticsLog
import via.rider.repository.FeatureToggleRepository

/**
 * The ride scheduler was opened: from where ("book_ride", "book_return"), whether booking now is
 * blocked, and the timetable details its listener gives.
 */
class SchedulerOpenAnalyticsLog(
    context: Context,
    origin: String?,
    timetableAnalytics: TimetableAnalyticsListener?
) : BaseAnalyticsLog() {

    /** Gives the parameters of the timetable the scheduler was opened from. */
    fun interface TimetableAnalyticsListener {
        fun getTimetableParameters(): Map<String, String?>
    }

    override val name = "scheduler_open"

    init {
        addParameter("origin", origin.toParamValue())
        // A new FeatureToggleRepository is made from the context on each construction. Its Boolean
        // is sent as "true" or "false".
        addParameter("on_demand_blocked", FeatureToggleRepository(context).shouldBlockOnDemandBooking().toString())
        // Writes straight into parameters without toParamValue and runs last. The listener's
        // entries, null values included, are therefore put after origin and on_demand_blocked.
        timetableAnalytics?.let { parameters.putAll(it.getTimetableParameters()) }
    }
}
