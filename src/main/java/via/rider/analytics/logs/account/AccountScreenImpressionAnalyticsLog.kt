/*
 * Builds the account_screen_impression event with two text parameters added at construction. Both
 * are sent unchanged, so the caller does all formatting of the sub-service list.
 */
package via.rider.analytics.logs.account

import via.rider.analytics.BaseAnalyticsLog

/**
 * The account screen was shown; the sub-service types come as one text (e.g. "a,b," or "null").
 */
class AccountScreenImpressionAnalyticsLog(accessFromScreen: String, subServiceTypes: String) : BaseAnalyticsLog() {

    override val name = "account_screen_impression"

    init {
        addParameter("access_from_screen", accessFromScreen)
        addParameter("sub_service_types", subServiceTypes)
    }
}
