/*
 * Impression of the credits list; the source parameter is added only when a non-null source is
 * given.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog

class CreditsListImpressionAnalyticsLog(source: String?) : BaseAnalyticsLog() {

    override val name = "credits_list_impression"

    init {
        source?.let {
            addParameter("source", source)
        }
    }
}
