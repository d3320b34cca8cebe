/*
 * Builds the trip_details_banner_impression event. The proposal uuid is its only parameter and
 * passes through toParamValue, since it may be null.
 */
package via.rider.analytics.logs.trip

import via.rider.analytics.BaseAnalyticsLog

/**
 * The multi-leg trip banner was shown for a proposal (callers send it once per proposal).
 */
class TripDetailsBannerImpressionAnalyticsLog(proposalUuid: String?) : BaseAnalyticsLog() {

    override val name = "trip_details_banner_impression"

    init {
        addParameter("proposal_uuid", proposalUuid.toParamValue())
    }
}
