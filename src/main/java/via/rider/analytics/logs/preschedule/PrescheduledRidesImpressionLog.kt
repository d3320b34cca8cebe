/*
 * Builds the prescheduled_rides_impression event. The ride count is sent as its decimal string, so
 * 3 rides give number_of_rides "3". The source may be null.
 */
package via.rider.analytics.logs.preschedule

import via.rider.analytics.BaseAnalyticsLog

/**
 * The list of the rider's scheduled rides was shown, with how many there are.
 */
class PrescheduledRidesImpressionLog(source: String?, numberOfRides: Int) : BaseAnalyticsLog() {

    override val name = "prescheduled_rides_impression"

    init {
        addParameter("source", source.toParamValue())
        addParameter("number_of_rides", numberOfRides.toString())
    }
}
