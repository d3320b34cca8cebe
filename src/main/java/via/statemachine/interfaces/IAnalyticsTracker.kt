/*
 * One callback through which the reporter delivers each filled log.
 */
package via.statemachine.interfaces

import via.statemachine.analytics.AbstractAnalyticsLog

/** Receives the analytics logs to send. */
interface IAnalyticsTracker {
    fun trackAnalyticsLog(analyticsLog: AbstractAnalyticsLog)
}
